/*
 * Adds a bridge that lets an implementation satisfy the interface method it implements when the
 * two differ in name, signature, return type or static-ness, or when the interface is a user
 * generic one. The bridge takes its name, return type and parameters from the interface side, or
 * from one interface further up for parameters, and is always an instance method. Its body loads
 * the arguments, converts each one, calls the implementation directly by its mangled canonical
 * name and signature, converts the result and returns it.
 */
package apex.jorje.semantic.ast.member.bridge;

import static apex.jorje.data.Loc._SyntheticLoc;
import static org.objectweb.asm.Opcodes.ALOAD;
import static org.objectweb.asm.Opcodes.ARETURN;
import static org.objectweb.asm.Opcodes.INVOKESPECIAL;
import static org.objectweb.asm.Opcodes.INVOKESTATIC;
import static org.objectweb.asm.Opcodes.RETURN;

import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.statement.SimpleStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodNameMangler;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.ArgumentTypeInfoConverter;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;

import java.util.List;

/**
 * InterfaceBridge handles interface methods that are implemented with different parameter or return types.
 *
 */
public class InterfaceBridge implements Bridge {

    public static final InterfaceBridge INSTANCE = new InterfaceBridge();

    private InterfaceBridge() {
        // Singleton
    }

    @Override
    public boolean required(final MethodInfo methodImpl) {
        // No interface method means nothing to bridge, so a null here yields false.
        MethodInfo methodInterface = methodImpl.getMethodInterface();

        // Any one difference suffices; for example, an implementation returning String for an
        // interface method returning Object fails the equivalence test and gets a bridge, as does
        // a static implementation.
        return methodInterface != null &&
                (GenericTypeInfoUtil.isUserGenericInterface(methodInterface.getDefiningType())
                || !TypeInfoEquivalence.isEquivalent(methodInterface.getReturnType(), methodImpl.getReturnType())
                || !methodImpl.getSignature().equalsSignature(methodInterface.getSignature())
                || methodImpl.getModifiers().has(ModifierTypeInfos.STATIC)
                || !methodImpl.getName().equals(methodInterface.getName()));
    }

    @Override
    public Method create(final BridgeMethodCreator definingNode, final MethodInfo methodInfo) {
        MethodInfo methodInterface = methodInfo.getMethodInterface();
        boolean isUserGenericInterface = GenericTypeInfoUtil.isUserGenericInterface(methodInterface.getDefiningType());

        // User generic interfaces get a name mangled from the interface type and method name;
        // otherwise the interface method's own mangled name is reused.
        final String name = isUserGenericInterface ? MethodNameMangler.getGenericInterfaceMangled(methodInterface.getDefiningType(), methodInterface.getName()) : methodInterface.getMangledName();
        // A user generic interface with a value-returning method widens the return to Object; a
        // void method keeps the interface's return type.
        final TypeInfo returnType = isUserGenericInterface && methodInfo.hasReturnValue() ? TypeInfos.OBJECT : methodInterface.getReturnType();
        // If the interface method itself implements another interface method, use that method's parameters.
        final List<Parameter> parameters = methodInterface.getMethodInterface() != null ? ArgumentTypeInfoConverter.convertTypes(methodInterface.getMethodInterface().getParameters()) : methodInterface.getParameters();
        // STATIC and ABSTRACT are dropped because the bridge is an instance method with a body,
        // even when the implementation is static.
        final ModifierGroup modifiers = methodInfo.getModifiers().copy().removeModifiers(ModifierTypeInfos.STATIC, ModifierTypeInfos.ABSTRACT).addModifiers(ModifierTypeInfos.BRIDGE).build();

        Statement root = new SimpleStatement(definingNode, SimpleStatement.Returnable.YES) {

            @Override
            public void emit(Emitter emitter) {
                // A static implementation has no receiver to pass, yet the bridge's parameters
                // still start at slot 1 because the bridge itself is non-static.
                if (!methodInfo.getModifiers().has(ModifierTypeInfos.STATIC)) {
                    emitter.emitVar(_SyntheticLoc(), ALOAD, 0);
                }

                for (int i = 0; i < methodInfo.getParameterTypes().size(); i++) {
                    emitter.emitVar(_SyntheticLoc(), ALOAD, i + 1);
                    // Each argument goes through TypeConversion between the bridge's parameter
                    // type and the implementation's, so the call below receives the types its
                    // signature names.
                    TypeConversion.emit(_SyntheticLoc(), emitter, parameters.get(i).getType(), methodInfo.getParameterTypes().get(i));
                }

                // INVOKESPECIAL calls the defining type's own implementation without virtual
                // dispatch, so a subclass override is not reached through this bridge.
                int opcode = methodInfo.getModifiers().has(ModifierTypeInfos.STATIC) ? INVOKESTATIC : INVOKESPECIAL;

                AsmMethod bridge = AsmMethod.builder()
                        .setOpcode(opcode)
                        .setDefiningTypeAsByteCodeMethodName(methodInfo.getDefiningType())
                        .setFunction(methodInfo.getMangledCanonicalName())
                        .setSignature(methodInfo.getSignature())
                        .build()
                ;
                emitter.emit(_SyntheticLoc(), bridge); // pushes the return value to the stack

                // converts the return value to the bridge's return type
                TypeConversion.emit(_SyntheticLoc(), emitter, returnType, methodInfo.getReturnType());

                // returns the value
                emitter.emit(_SyntheticLoc(), methodInfo.hasReturnValue() ? ARETURN : RETURN);
            }
        };

        // The bridge keeps the implementation's defining type and modifiers but declares the
        // interface-side name, return type and parameters chosen above.
        return MethodFactory.create(definingNode,
                StandardMethodInfo.builder()
                        .setDefiningType(methodInfo.getDefiningType())
                        .setReturnType(returnType)
                        .setName(name)
                        .setModifiers(modifiers)
                        .setGenerated(Generated.BRIDGE)
                        .copyParameters(parameters)
        , root);
    }
}
