/*
 * Builds the field table of a reified generic type by copying every field of its root unreified
 * type with the field's type rewritten through a resolution map. get turns the input into a
 * generic type, and createClonedFields maps each unparameterized type to this type's argument,
 * then wraps each field in a ReifiedFieldInfo owned by the reified type.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.MultipleFieldTableImpl;
import apex.jorje.semantic.symbol.member.variable.ReifiedFieldInfo;
import apex.jorje.semantic.symbol.type.common.ArgumentTypeInfoConverter;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;

import com.google.common.base.Equivalence;

import java.util.Map;

public class ReifiedFieldsInitializer implements Initializer<FieldTable, TypeInfo> {
    @Override
    public FieldTable get(TypeInfo inputType) {
        GenericTypeInfo type = GenericTypeInfoUtil.asGenericType(inputType);
        // Precondition: the input must be a reified instance of some generic type; this is checked
        // only when assertions are enabled.
        assert type.getUnreifiedType() != null : "cannot create a reified field table for an unreified type";
        return createClonedFields(type, type.getRootUnreifiedType());
    }

    private FieldTable createClonedFields(GenericTypeInfo type, TypeInfo rootUnreifiedType) {
        // Keys are equivalence wrappers of the root type's parameter types, values the matching
        // type arguments of the reified type.
        Map<Equivalence.Wrapper<? extends TypeInfo>, TypeInfo> unparameterizedToParameterized = ArgumentTypeInfoConverter.getResolutionMap(type, rootUnreifiedType);

        FieldTable fields = new MultipleFieldTableImpl();

        for (FieldInfo field : rootUnreifiedType.fields().all()) {
            TypeInfo fieldType = ArgumentTypeInfoConverter.convertType(unparameterizedToParameterized, field.getType());
            // throwIfError turns a failed add into an exception, so one rejected field aborts
            // building the whole table.
            fields.add(new ReifiedFieldInfo(type, fieldType, field)).throwIfError();
        }

        return fields.resolve();
    }
}
