/*
 * Offers static constructors for DynamicFieldInfo instances whose loads and stores become calls on
 * runtime helper methods instead of field accesses. Each method fills the builder with defining
 * type, type, modifiers and name and attaches anonymous emitters that capture the extra string
 * arguments. Each builds without a SymbolResolver, so the type passed in must already be resolved.
 * Only the vf and flow property creators set a store emitter; the others make load-only fields.
 * The describe creators chain helper calls from an entity reference to its type, describe result
 * or field token.
 */
package apex.jorje.semantic.symbol.member.variable;

import static org.objectweb.asm.Opcodes.CHECKCAST;
import static org.objectweb.asm.Opcodes.SWAP;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.bcl.ComponentMethods;
import apex.jorje.semantic.bcl.DatabaseMethods;
import apex.jorje.semantic.bcl.SObjectFieldMethods;
import apex.jorje.semantic.bcl.SObjectTypeFieldsMethods;
import apex.jorje.semantic.bcl.SObjectTypeMethods;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

@SfdcCalled
public final class DynamicFieldInfoFactory {
    /**
     * Load pushes propertyName, then the field's own name, and calls the vf getter for this field.
     * Store reorders the stack, pushes the field name and calls the matching setter. propertyName
     * is captured only by the load emitter, so the setter receives the field name alone.
     */
    @SfdcCalled
    public static DynamicFieldInfo createVfProperty(
            TypeInfo definingType,
            TypeInfo type,
            ModifierGroup modifiers,
            final String propertyName,
            final String name) {
        return DynamicFieldInfo.builder()
                .setDefiningType(definingType)
                .setType(type)
                .setModifiers(modifiers)
                .setName(name)
                .setLoadEmitter(new DynamicFieldInfo.VariableEmitter() {
                    @Override
                    public void emit(Emitter emitter, DynamicFieldInfo info, VariableVisitor.Context context) {
                        emitter.push(context.loc, propertyName);
                        emitter.push(context.loc, info.getName());
                        emitter.emit(context.loc, ComponentMethods.vfPropGetter(info));
                    }
                })
                .setStoreEmitter(new DynamicFieldInfo.VariableEmitter() {
                    @Override
                    public void emit(Emitter emitter, DynamicFieldInfo info, VariableVisitor.Context context) {
                        // SWAP exchanges the two topmost operand stack entries before the name is
                        // pushed on top of them.
                        emitter.emit(context.loc, SWAP);
                        emitter.push(context.loc, info.getName());
                        emitter.emit(context.loc, ComponentMethods.vfPropSetter(info));
                    }
                })
                .build();
    }

    /**
     * Unlike the vf variant, no names are pushed: the getter and setter are chosen per field by
     * flowInterviewPropGetter and flowInterviewPropSetter. The getter and setter calls carry a
     * synthetic location rather than the reference's.
     */
    @SfdcCalled
    public static DynamicFieldInfo createFlowProperty(
            final TypeInfo definingType,
            TypeInfo type,
            ModifierGroup modifiers,
            String name) {
        return DynamicFieldInfo.builder()
                .setDefiningType(definingType)
                .setType(type)
                .setModifiers(modifiers)
                .setName(name)
                .setLoadEmitter(new DynamicFieldInfo.VariableEmitter() {
                    @Override
                    public void emit(Emitter emitter, DynamicFieldInfo info, VariableVisitor.Context context) {
                        emitter.emit(Loc._SyntheticLoc(), ComponentMethods.flowInterviewPropGetter(info));
                    }
                })
                .setStoreEmitter(new DynamicFieldInfo.VariableEmitter() {
                    @Override
                    public void emit(Emitter emitter, DynamicFieldInfo info, VariableVisitor.Context context) {
                        emitter.emit(context.loc, SWAP);
                        emitter.emit(Loc._SyntheticLoc(), ComponentMethods.flowInterviewPropSetter(info));
                    }
                })
                .build();
    }

    /**
     * Global static; the load emits no instructions and no store emitter is set, so
     * getStoreEmitter returns null for these fields.
     */
    @SfdcCalled
    public static DynamicFieldInfo createNoValidationOrCodeGenNeededField(TypeInfo definingType, TypeInfo type, String name) {
        return DynamicFieldInfo.builder()
                .setDefiningType(definingType)
                .setType(type)
                .setModifiers(ModifierGroups.GLOBAL_STATIC)
                .setName(name)
                .setLoadEmitter(DynamicFieldInfo.VariableEmitter.NOOP)
                .build();
    }

    /**
     * Global static. Load pushes the captured entity reference, fetches its type through
     * DatabaseMethods.getSObjectType and casts the result.
     */
    @SfdcCalled
    public static DynamicFieldInfo createSObjectTypeDescribe(
            TypeInfo definingType,
            TypeInfo type,
            String name,
            final String entityReference) {
        return DynamicFieldInfo.builder()
                .setDefiningType(definingType)
                .setType(type)
                .setModifiers(ModifierGroups.GLOBAL_STATIC)
                .setName(name)
                .setLoadEmitter(new DynamicFieldInfo.VariableEmitter() {
                    @Override
                    public void emit(Emitter emitter, DynamicFieldInfo info, VariableVisitor.Context context) {
                        emitter.push(context.loc, entityReference);
                        emitter.emit(context.loc, DatabaseMethods.getSObjectType());
                        // CHECKCAST makes the verifier treat the returned reference as
                        // SCHEMA_SOBJECT_TYPE for later instructions.
                        emitter.emitType(context.loc, CHECKCAST, InternalTypeInfos.SCHEMA_SOBJECT_TYPE);
                    }
                })
                .build();
    }

    /**
     * Same sequence as createSObjectTypeDescribe followed by getDescribe on the cast value, so the
     * load yields the describe result rather than the type.
     */
    @SfdcCalled
    public static DynamicFieldInfo createSObjectTypeDescribeResult(
            TypeInfo definingType,
            TypeInfo type,
            String name,
            final String entityReference) {
        return DynamicFieldInfo.builder()
                .setDefiningType(definingType)
                .setType(type)
                .setModifiers(ModifierGroups.GLOBAL_STATIC)
                .setName(name)
                .setLoadEmitter(new DynamicFieldInfo.VariableEmitter() {
                    @Override
                    public void emit(Emitter emitter, DynamicFieldInfo info, VariableVisitor.Context context) {
                        emitter.push(context.loc, entityReference);
                        emitter.emit(context.loc, DatabaseMethods.getSObjectType());
                        emitter.emitType(context.loc, CHECKCAST, InternalTypeInfos.SCHEMA_SOBJECT_TYPE);
                        emitter.emit(context.loc, SObjectTypeMethods.getDescribe());
                    }
                })
                .build();
    }

    /**
     * Global but not static. Load emits only the getFields call, so the input it works on is
     * whatever the surrounding code has already left on the operand stack.
     */
    @SfdcCalled
    public static DynamicFieldInfo createDescribeResultFields(TypeInfo definingType, TypeInfo type, String name) {
        return DynamicFieldInfo.builder()
                .setDefiningType(definingType)
                .setType(type)
                .setModifiers(ModifierGroups.GLOBAL)
                .setName(name)
                .setLoadEmitter(new DynamicFieldInfo.VariableEmitter() {
                    @Override
                    public void emit(Emitter emitter, DynamicFieldInfo info, VariableVisitor.Context context) {
                        emitter.emit(context.loc, SObjectTypeMethods.getFields());
                    }
                })
                .build();
    }

    /**
     * Pushes entity name, field name and field namespace in that order, which is the order in
     * which getApexFieldToken receives them. Unlike the other describe creators, modifiers come
     * from the caller.
     */
    @SfdcCalled
    public static DynamicFieldInfo createSObjectFieldDescribe(
            TypeInfo definingType,
            TypeInfo type,
            ModifierGroup modifiers,
            String name,
            final String entityName,
            final String entityFieldName,
            final String entityFieldNamespace) {
        return DynamicFieldInfo.builder()
                .setDefiningType(definingType)
                .setType(type)
                .setModifiers(modifiers)
                .setName(name)
                .setLoadEmitter(new DynamicFieldInfo.VariableEmitter() {
                    @Override
                    public void emit(Emitter emitter, DynamicFieldInfo info, VariableVisitor.Context context) {
                        emitter.push(context.loc, entityName);
                        emitter.push(context.loc, entityFieldName);
                        emitter.push(context.loc, entityFieldNamespace);
                        emitter.emit(context.loc, DatabaseMethods.getApexFieldToken());
                    }
                })
                .build();
    }

    /**
     * fieldName serves as both the member name and the pushed argument. Load calls getFieldType
     * and then getDescribe on the value it returns.
     */
    @SfdcCalled
    public static DynamicFieldInfo createSchemaSObjectTypeFieldDescribe(
            TypeInfo definingType,
            TypeInfo type,
            final String fieldName) {
        return DynamicFieldInfo.builder()
                .setDefiningType(definingType)
                .setType(type)
                .setModifiers(ModifierGroups.GLOBAL)
                .setName(fieldName)
                .setLoadEmitter(new DynamicFieldInfo.VariableEmitter() {
                    @Override
                    public void emit(Emitter emitter, DynamicFieldInfo info, VariableVisitor.Context context) {
                        emitter.push(context.loc, fieldName);
                        emitter.emit(context.loc, SObjectTypeFieldsMethods.getFieldType());
                        emitter.emit(context.loc, SObjectFieldMethods.getDescribe());
                    }
                })
                .build();
    }
}
