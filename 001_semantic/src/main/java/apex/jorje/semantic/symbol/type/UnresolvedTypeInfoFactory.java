/*
 * Builds placeholder type descriptors for names that could not be resolved. Every string overload
 * ends in create(String), which builds a StandardTypeInfoImpl with that byte-code name and its
 * resolved flag set to false. The generic overloads build an unresolved generic type instead.
 * get() and getAnnotation() return shared static instances rather than building new ones.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.modifier.rule.AnnotationRuleGroup;
import apex.jorje.semantic.common.util.StringUtil;

import com.google.common.base.Joiner;
import com.google.common.collect.FluentIterable;

import java.util.Arrays;
import java.util.List;

public class UnresolvedTypeInfoFactory {
    /**
     * Built once when the class loads, so every call to get() returns this same instance.
     */
    private static final TypeInfo UNRESOLVED = create("!Unresolved!");
    /**
     * This is the annotation counterpart of UNRESOLVED, with the same name and an empty annotation
     * rule group.
     */
    private static final ModifierOrAnnotationTypeInfo ANNOTATION_UNRESOLVED =
            StandardAnnotationTypeInfo.builder()
                    .setApexByteCodeName("!Unresolved!")
                    .setResolved(false)
                    .setRuleGroup(AnnotationRuleGroup.EMPTY)
                    .buildResolved();

    private UnresolvedTypeInfoFactory() {}

    /**
     * The varargs are wrapped by Arrays.asList, which gives a fixed-size list backed by the array,
     * and passed to the List overload.
     */
    public static GenericTypeInfo create(TypeInfo type, TypeInfo... typeArguments) {
        return create(type, Arrays.asList(typeArguments));
    }

    public static GenericTypeInfo create(TypeInfo type, List<TypeInfo> typeArguments) {
        return GenericTypeInfo.builder()
                .setUnreifiedType(type)
                .setTypeArguments(typeArguments)
                .buildUnresolved();
    }

    /**
     * Each identifier is mapped to its name through StringUtil.IDENTIFIER_TO_NAME, and the names
     * are then joined with dots.
     */
    public static TypeInfo createFromIdentifiers(List<Identifier> className) {
        return create(
                FluentIterable.from(className)
                        .transform(StringUtil.IDENTIFIER_TO_NAME)
                        .toList()
        );
    }

    public static TypeInfo create(String... names) {
        return create(Arrays.asList(names));
    }

    /**
     * The names are joined with ".", so ["Foo", "Bar"] becomes the single name "Foo.Bar"; an empty
     * list yields an empty name.
     */
    public static TypeInfo create(List<String> names) {
        return create(Joiner.on(".").join(names));
    }

    public static TypeInfo create(String name) {
        return StandardTypeInfoImpl.builder()
                .setApexByteCodeName(name)
                .setResolved(false)
                .buildResolved();
    }

    public static TypeInfo get() {
        return UNRESOLVED;
    }

    public static ModifierOrAnnotationTypeInfo getAnnotation() {
        return ANNOTATION_UNRESOLVED;
    }
}
