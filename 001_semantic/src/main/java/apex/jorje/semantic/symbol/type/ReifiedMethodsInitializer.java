/*
 * Builds the method table of a reified generic type by copying every method of its root unreified
 * type with the return type and parameter types substituted through the same kind of resolution
 * map the field initializer uses. Each copy is a ReifiedMethodInfo that keeps the original method
 * and is owned by the target type, so signatures reflect the type arguments while the method
 * identity stays linked to the generic definition.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.member.method.ReifiedMethodInfo;
import apex.jorje.semantic.symbol.type.common.ArgumentTypeInfoConverter;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;

import com.google.common.base.Equivalence;

import java.util.Map;

public class ReifiedMethodsInitializer implements Initializer<MethodTable, TypeInfo> {
    @Override
    public MethodTable get(TypeInfo inputType) {
        GenericTypeInfo type = GenericTypeInfoUtil.asGenericType(inputType);
        // Precondition: the input must be a reified instance, checked only when assertions are
        // enabled.
        assert type.getUnreifiedType() != null : "using an unreified type for a reified table makes no sense";
        return createClonedMethods(type, type.getRootUnreifiedType());
    }

    private MethodTable createClonedMethods(GenericTypeInfo targetType, TypeInfo rootUnreifiedType) {
        Map<Equivalence.Wrapper<? extends TypeInfo>, TypeInfo> unparameterizedToParameterized = ArgumentTypeInfoConverter.getResolutionMap(targetType, rootUnreifiedType);

        // The table is created for the reified target type, not for the root type the methods are
        // copied from.
        MethodTable clonedMethods = MethodTableFactory.createForType(targetType);

        for (MethodInfo method : rootUnreifiedType.methods().all()) {
            MethodInfo cloneMethod = new ReifiedMethodInfo(
                    method,
                    ArgumentTypeInfoConverter.convertType(unparameterizedToParameterized, method.getReturnType()),
                    ArgumentTypeInfoConverter.convertTypes(unparameterizedToParameterized, method.getParameters()),
                    targetType);
            // If addNoDuplicatesAllowed reports an error for a copy, throwIfError raises it and
            // the table is never returned.
            clonedMethods.addNoDuplicatesAllowed(cloneMethod).throwIfError();
        }

        return clonedMethods.resolve();
    }
}
