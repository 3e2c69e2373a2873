/*
 * Expands a type into the types that count as recordable dependencies and returns an empty list
 * for anything else. Standard types count only when they are System.Page, System.Label or built
 * from Apex source, and SObject types always count. List, set and map generics recurse into their
 * type arguments. Generic Apex objects count their root unreified type plus their arguments when
 * that root is not trusted. ReferenceVisitor uses the result both as the list to record and as a
 * test of whether a referring type qualifies.
 */
package apex.jorje.semantic.ast.visitor.reference;

import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

class ReferencedTypeVisitor extends TypeInfoVisitor.Default<List<TypeInfo>> {

    /**
     * Any type kind without its own visit method here yields no dependencies.
     */
    @Override
    protected List<TypeInfo> _default(TypeInfo type) {
        return Collections.emptyList();
    }

    @Override
    public List<TypeInfo> visit(StandardTypeInfo type) {
        return TypeInfoEquivalence.isEquivalent(type, InternalTypeInfos.SYSTEM_PAGE) ||
            TypeInfoEquivalence.isEquivalent(type, InternalTypeInfos.SYSTEM_LABEL) ||
            type.getCodeUnitDetails().isApexSourceBased()
            ? Collections.singletonList(type) : Collections.<TypeInfo> emptyList();
    }

    @Override
    public List<TypeInfo> visit(GenericTypeInfo type) {
        List<TypeInfo> referredTypes = Lists.newArrayList();

        // Collections are never listed themselves; recursion flattens nesting. For example,
        // Map<Foo, List<Bar>> with both qualifying gives [Foo, Bar].
        switch (type.getBasicType()) {
            case LIST: // fall through
            case SET:  // fall through
            case MAP:
                // Check each type arguments. Such as <T, E>
                for (TypeInfo typeInfo : type.getTypeArguments()) {
                    referredTypes.addAll(typeInfo.accept(this));
                }
                return referredTypes;
            case APEX_OBJECT:
                TypeInfo rootUnReifiedType = type.getRootUnreifiedType();
                // A trusted root yields an empty list, and its type arguments are then not
                // examined at all.
                if (!rootUnReifiedType.getCodeUnitDetails().isTrusted()) {
                    // add root type to list
                    referredTypes.add(rootUnReifiedType);

                    // now check each of root type's arguments
                    for (TypeInfo argumentTypeInfo : type.getTypeArguments()) {
                        referredTypes.addAll(argumentTypeInfo.accept(this));
                    }
                    return referredTypes;
                }
                return Collections.emptyList();
            default:
                return Collections.emptyList();
        }
    }

    @Override
    public List<TypeInfo> visit(SObjectTypeInfo type) {
        return Collections.singletonList(type);
    }
}
