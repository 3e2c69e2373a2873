package apex.jorje.semantic.bcl;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.bcl.validators.BuiltInMethodValidator;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import org.objectweb.asm.Opcodes;

/**
 * Shared plumbing of the built-in class library: builds the METHODS tables and the AsmMethods of
 * the emit helpers.
 *
 * A table is filled when the type first asks for its methods, not when the constant is created:
 * the entries name types (TypeInfos.STRING, ...) whose own constants are still being built while
 * TypeInfos initializes, and the type that asks becomes the defining type of every entry.
 */
final class BuiltInMethods {

    /**
     * Adds the entries of one table.
     */
    interface Contents {
        void addTo(BuiltInMethods methods);
    }

    private final TypeInfo definingType;
    private final MethodTable table;

    /**
     * One table per defining type; every entry added through this instance names that type as its
     * definer.
     */
    private BuiltInMethods(TypeInfo definingType) {
        this.definingType = definingType;
        this.table = MethodTableFactory.createForType(definingType);
    }

    /**
     * A table built once for each type that asks for it.
     */
    static Initializer<MethodTable, TypeInfo> table(final Contents contents) {
        // Memoized by type, so each type that asks gets its own table, built with itself as the
        // defining type, even when types share the same Contents.
        return Initializers.memoize(new Initializer<MethodTable, TypeInfo>() {
            @Override
            public MethodTable get(TypeInfo type) {
                BuiltInMethods methods = new BuiltInMethods(type);
                contents.addTo(methods);
                // Resolved once all entries are in. The builder is then dropped, so nothing can be
                // added afterwards.
                return methods.table.resolve();
            }
        });
    }

    TypeInfo definingType() {
        return definingType;
    }

    BuiltInMethods instance(String name, TypeInfo returnType, TypeInfo... parameterTypes) {
        // Plain GLOBAL: neither static nor virtual.
        return add(name, returnType, ModifierGroups.GLOBAL, parameterTypes);
    }

    /**
     * An instance method whose calls the validator checks too.
     */
    BuiltInMethods validated(BuiltInMethodValidator validator, String name, TypeInfo returnType,
            TypeInfo... parameterTypes) {
        // The one validator is wrapped in an array; entries without validators get an empty array,
        // never null.
        return add(name, returnType, ModifierGroups.GLOBAL, new BuiltInMethodValidator[] {validator}, parameterTypes);
    }

    /**
     * An instance method that subtypes may override.
     */
    BuiltInMethods virtual(String name, TypeInfo returnType, TypeInfo... parameterTypes) {
        return add(name, returnType, ModifierGroups.GLOBAL_VIRTUAL, parameterTypes);
    }

    BuiltInMethods statics(String name, TypeInfo returnType, TypeInfo... parameterTypes) {
        return add(name, returnType, ModifierGroups.GLOBAL_STATIC, parameterTypes);
    }

    BuiltInMethods constructor(TypeInfo... parameterTypes) {
        // The JVM names constructors <init> with a void return; both must hold for the emitted
        // call to match.
        table.addNoDuplicatesAllowed(StandardMethodInfo.builder()
                .setDefiningType(definingType)
                .setName("<init>")
                .setReturnType(TypeInfos.VOID)
                .setNamedParameterTypes(parameterTypes)
                .setModifiers(ModifierGroups.GLOBAL)
                .setGenerated(Generated.BUILT_IN)
                .setConstructor()
                .build()).throwIfError();
        return this;
    }

    private BuiltInMethods add(String name, TypeInfo returnType, ModifierGroup modifiers, TypeInfo... parameterTypes) {
        // An empty array rather than null, so every entry carries a validators array.
        return add(name, returnType, modifiers, new BuiltInMethodValidator[0], parameterTypes);
    }

    private BuiltInMethods add(String name, TypeInfo returnType, ModifierGroup modifiers,
            BuiltInMethodValidator[] validators, TypeInfo... parameterTypes) {
        // A duplicate name and parameter list fails here. That happens when the type first asks
        // for its table, not when METHODS is created.
        table.addNoDuplicatesAllowed(StandardMethodInfo.builder()
                .setDefiningType(definingType)
                .setName(name)
                .setReturnType(returnType)
                .setNamedParameterTypes(parameterTypes)
                .setModifiers(modifiers)
                .setGenerated(Generated.BUILT_IN)
                .setValidators(validators)
                .build()).throwIfError();
        return this;
    }

    /**
     * invokestatic on the class named by the owner's byte code name.
     */
    static AsmMethod callStatic(TypeInfo owner, String function, TypeInfo returnType, TypeInfo... parameterTypes) {
        return call(Opcodes.INVOKESTATIC, owner, function, returnType, parameterTypes);
    }

    /**
     * invokevirtual (invokeinterface for an interface owner) on the class named by the owner's
     * byte code name; the receiver is not part of the parameter types.
     */
    static AsmMethod callVirtual(TypeInfo owner, String function, TypeInfo returnType, TypeInfo... parameterTypes) {
        return call(Opcodes.INVOKEVIRTUAL, owner, function, returnType, parameterTypes);
    }

    /**
     * invokespecial calls without virtual dispatch, as for <init> and super calls.
     */
    static AsmMethod callSpecial(TypeInfo owner, String function, TypeInfo returnType, TypeInfo... parameterTypes) {
        return call(Opcodes.INVOKESPECIAL, owner, function, returnType, parameterTypes);
    }

    /**
     * invokestatic on the runtime class that holds the owner's methods (its byte code method name).
     */
    static AsmMethod callMethodClass(TypeInfo owner, String function, TypeInfo returnType, TypeInfo... parameterTypes) {
        // Always static. The owner is the type's method class, so any receiver is passed as an
        // explicit parameter.
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeAsByteCodeMethodName(owner)
                .setFunction(function)
                .setSignature(returnType, parameterTypes)
                .build();
    }

    /**
     * The builder erases a generic owner and turns INVOKEVIRTUAL into INVOKEINTERFACE for an
     * interface owner.
     */
    private static AsmMethod call(int opcode, TypeInfo owner, String function, TypeInfo returnType, TypeInfo... parameterTypes) {
        return AsmMethod.builder()
                .setOpcode(opcode)
                .setDefiningTypeAsByteCodeName(owner)
                .setFunction(function)
                .setSignature(returnType, parameterTypes)
                .build();
    }
}
