/*
 * Rewrites type-parameter placeholders (ArgumentTypeInfo) inside types and parameter lists.
 * getResolutionMap pairs a generic root's placeholders with a target's actual arguments.
 * convertType(map, type) then substitutes them recursively through generic types. The map-less
 * convertType erases any placeholder to Object. The convertTypes overloads apply one of these to
 * each parameter's type and rebuild the parameter with the same defining type, name and modifiers.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.common.iterator.EqualPairIterator;
import apex.jorje.semantic.common.iterator.Pair;
import apex.jorje.semantic.symbol.type.ArgumentTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.base.Equivalence;
import com.google.common.base.Joiner;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

public class ArgumentTypeInfoConverter {
    /**
     * Returns a new immutable list in the same order, with each parameter's type erased by
     * convertType(TypeInfo).
     */
    public static List<Parameter> convertTypes(List<Parameter> parameters) {
        ImmutableList.Builder<Parameter> builder = ImmutableList.builder();

        for (Parameter parameter : parameters) {
            builder.add(Parameter.builder()
                    .setDefiningType(parameter.getDefiningType())
                    .setType(convertType(parameter.getType()))
                    .setName(parameter.getName())
                    .setModifiers(parameter.getModifiers())
                    .build());
        }
        return builder.build();
    }

    /**
     * This is the same as the one-argument form, but each parameter type is substituted through
     * the map, so an unmapped placeholder makes the whole call throw.
     */
    public static List<Parameter> convertTypes(Map<Equivalence.Wrapper<? extends TypeInfo>, TypeInfo> oldTypeToNewType, List<Parameter> parameters) {
        ImmutableList.Builder<Parameter> builder = ImmutableList.builder();

        for (Parameter parameter : parameters) {
            builder.add(Parameter.builder()
                    .setDefiningType(parameter.getDefiningType())
                    .setType(convertType(oldTypeToNewType, parameter.getType()))
                    .setName(parameter.getName())
                    .setModifiers(parameter.getModifiers())
                    .build());
        }
        return builder.build();
    }

    /**
     * Non-generic, non-placeholder types pass through unchanged. Generic types are rebuilt from
     * their recursively converted arguments, for example List<T> with {T→String} becomes
     * List<String>.
     */
    public static TypeInfo convertType(final Map<Equivalence.Wrapper<? extends TypeInfo>, TypeInfo> oldTypeToNewType, TypeInfo type) {
        return type.accept(new TypeInfoVisitor.Default<TypeInfo>() {
            @Override
            protected TypeInfo _default(TypeInfo type) {
                return type;
            }

            @Override
            public TypeInfo visit(GenericTypeInfo type) {
                // The conversion recurses into each argument, so nested placeholders such as those
                // in Map<K, List<V>> are replaced too.
                List<TypeInfo> transformedArgumentTypes = Lists.newArrayList();
                for (TypeInfo argumentType : type.getTypeArguments()) {
                    transformedArgumentTypes.add(convertType(oldTypeToNewType, argumentType));
                }
                return GenericTypeInfoFactory.create(
                        type,
                        transformedArgumentTypes
                );
            }

            @Override
            public TypeInfo visit(ArgumentTypeInfo type) {
                // Keys are equivalence wrappers, so lookup uses TypeInfo equivalence rather than
                // object identity.
                if (oldTypeToNewType.containsKey(type.getEquivalenceWrapper())) {
                    return oldTypeToNewType.get(type.getEquivalenceWrapper());
                } else {
                    // The message lists the Apex names of all mapped placeholders to help locate
                    // the missing one.
                    throw new IllegalArgumentException(String.format("Could not convert type %s. No Mapping found. Known types are: [%s]",
                            type,
                            FluentIterable.from(
                                    TypeInfoEquivalence.unwrapSet(oldTypeToNewType.keySet())
                            )
                                    .transform(TypeInfo.TO_APEX_NAME)
                                    .join(Joiner.on(","))
                    ));
                }
            }
        });
    }

    /**
     * Erasure: a placeholder becomes Object, and a generic type becomes Object if any argument
     * changes at any depth. List<Integer> is returned unchanged, but Map<String, List<T>> becomes
     * Object because the inner List<T> becomes Object.
     */
    public static TypeInfo convertType(TypeInfo type) {
        return type.accept(new TypeInfoVisitor.Default<TypeInfo>() {
            @Override
            public TypeInfo visit(GenericTypeInfo type) {
                for (TypeInfo argumentType : type.getTypeArguments()) {
                    // The identity check works because unchanged types are returned as the very
                    // same instance, so any new instance means a placeholder was found below.
                    if (convertType(argumentType) != argumentType) {
                        return TypeInfos.OBJECT;
                    }
                }
                return type;
            }

            @Override
            protected TypeInfo _default(TypeInfo type) {
                return type;
            }

            @Override
            public TypeInfo visit(ArgumentTypeInfo type) {
                return TypeInfos.OBJECT;
            }
        });
    }

    /**
     * Pairs the root type's arguments with the target's in order, so a root Map<K,V> and a target
     * Map<String,Integer> give {K→String, V→Integer}.
     */
    public static Map<Equivalence.Wrapper<? extends TypeInfo>, TypeInfo> getResolutionMap(GenericTypeInfo targetType, TypeInfo rootUnreifiedType) {
        final ImmutableMap.Builder<Equivalence.Wrapper<? extends TypeInfo>, TypeInfo> builder = ImmutableMap.builder();
        for (Pair<TypeInfo, TypeInfo> pair : EqualPairIterator.iterable(rootUnreifiedType.getTypeArguments(), targetType.getTypeArguments())) {
            pair.left.accept(new TypeInfoVisitor.Default<Void>() {
                @Override
                protected Void _default(TypeInfo type) {
                    // Only bare placeholders can be mapped; a root argument that is any other kind
                    // of type is rejected.
                    throw new IllegalArgumentException("The placeholder type must only contain ArgumentTypeInfo, but found a type of class: " + pair.left.getClass().getSimpleName());
                }

                @Override
                public Void visit(ArgumentTypeInfo type) {
                    builder.put(
                            type.getEquivalenceWrapper(),
                            pair.right
                    );
                    return null;
                }
            });
        }
        // Guava's ImmutableMap.Builder throws on duplicate keys, so an equivalent placeholder
        // repeated in the root fails here.
        return builder.build();
    }
}
