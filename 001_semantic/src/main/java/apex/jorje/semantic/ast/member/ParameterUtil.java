/*
 * Converts type lists, parsed formal parameters, or existing parameters into lists of `Parameter`
 * nodes bound to a given defining type. Parameters built from `TypeInfo` values carry resolved
 * type references. Those built from parsed parameters carry references that still need `resolve`.
 * Each method returns an immutable list.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.ast.FormalParameter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class ParameterUtil {
    private ParameterUtil() {}
    
    /**
     * Names each parameter after its position. For example, types `[Integer, String]` become
     * `arg0` and `arg1`. An empty input gives an empty list.
     */
    public static List<Parameter> toNamed(final TypeInfo definingType, List<TypeInfo> parameterTypes) {
        ImmutableList.Builder<Parameter> builder = ImmutableList.builder();
        
        for (int i = 0; i < parameterTypes.size(); i++) {
            builder.add(Parameter.builder()
                .setDefiningType(definingType)
                .setName("arg" + i)
                .setType(parameterTypes.get(i))
            .build());
        }
        
        return builder.build();
    }
    
    /**
     * Parameters built here keep the builder's defaults: the hidden null name and
     * `ModifierGroups.DEFAULT`.
     */
    public static List<Parameter> toHidden(final TypeInfo definingType, List<TypeInfo> parameterTypes) {
        return FluentIterable.from(parameterTypes)
            .transform(new Function<TypeInfo, Parameter>() {
                public Parameter apply(TypeInfo parameterType) {
                    return Parameter.builder()
                        .setType(parameterType)
                        .setDefiningType(definingType)
                    .build();
                }
            })
        .toList();
    }
    
    /**
     * Modifiers are built the same way as for user methods: at the name's location, with
     * `EXPLICIT_STATEMENT_EXECUTED` plus the source modifiers. Types stay unresolved until each
     * parameter's `resolve`.
     */
    public static List<Parameter> toParameter(final TypeInfo definingType, List<FormalParameter> parameters) {
        return FluentIterable.from(parameters)
            .transform(new Function<FormalParameter, Parameter>() {
                @Override
                public Parameter apply(FormalParameter parameter) {
                    return Parameter.builder()
                        .setDefiningType(definingType)
                        .setType(parameter.type)
                        .setName(parameter.name)
                        .setModifiers(ModifierGroup.builder()
                        		.setLoc(parameter.name.loc)
                                .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
                                .addAstModifiers(parameter.modifiers)
                                .build())
                    .build();
                }
            })
        .toList();
    }
    
    /**
     * Rebinds each parameter to `definingType`. The type passes through `getType`, so the copy
     * holds a resolved reference to whatever the original's reference held at copy time. The
     * `LocalInfo` is not carried over, so each copy needs its own `resolve`.
     */
    public static List<Parameter> copy(final TypeInfo definingType, List<Parameter> parameters) {
        return FluentIterable.from(parameters)
            .transform(new Function<Parameter, Parameter>() {
                @Override
                public Parameter apply(Parameter parameter) {
                    return Parameter.builder()
                        .setDefiningType(definingType)
                        .setType(parameter.getType())
                        .setName(parameter.getName())
                        .setModifiers(parameter.getModifiers())
                    .build();
                }
            })
        .toList();
    }
}
