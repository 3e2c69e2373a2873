/*
 * Converts a declaration's optional list of type-parameter identifiers into argument TypeInfos and
 * reports repeated names. The class is a stateless singleton reached through get().
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.GroupedList;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.common.iterable.CaseInsensitiveList;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.type.ArgumentTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.List;

public class ArgumentTypeCalculator {
    private static final ArgumentTypeCalculator INSTANCE = new ArgumentTypeCalculator();

    private ArgumentTypeCalculator() {
    }

    public static ArgumentTypeCalculator get() {
        return INSTANCE;
    }

    public List<TypeInfo> toArgumentTypes(final Errors errors, final AstNode node, Optional<GroupedList<Identifier>> formalTypeArguments) {
        // Collected names live in a CaseInsensitiveList, and its contains method decides what
        // counts as a repeat.
        final List<String> names = new CaseInsensitiveList();

        formalTypeArguments._switch(new Optional.SwitchBlock<GroupedList<Identifier>>() {
            public void _case(Optional.Some<GroupedList<Identifier>> x) {
                for (Identifier identifier : x.value.values) {
                    if (names.contains(identifier.value)) {
                        // A repeat is reported at its own location and dropped, so only the first
                        // occurrence survives. For example, T, U, T yields types for T and U plus
                        // one error at the second T.
                        errors.markInvalid(node, identifier.loc, "Duplicate type parameter: " + identifier.value);
                    } else {
                        names.add(identifier.value);
                    }
                }
            }

            // With no type parameters the result is an empty list.
            public void _case(Optional.None<GroupedList<Identifier>> x) {
            }
        });

        // Lists.transform returns a live view, so ArgumentTypeInfo.create runs again each time an
        // element is read rather than once per name.
        return Lists.transform(names, new Function<String, TypeInfo>() {
            public TypeInfo apply(String name) {
                return ArgumentTypeInfo.create(name);
            }
        });
    }
}
