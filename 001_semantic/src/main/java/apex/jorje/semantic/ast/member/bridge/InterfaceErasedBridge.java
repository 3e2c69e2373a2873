/*
 * Adds a bridge returning Object when an implementation of a parameterized interface method fills
 * in a type argument that the unparameterized interface method returns. required walks two levels
 * of getMethodInterface, from the implementation to the parameterized interface method and from
 * there to the unparameterized one; create assumes both exist. The bridge takes the
 * unparameterized method's mangled name and its parameters with type arguments converted, converts
 * each argument, calls the implementation directly and returns its result unchanged.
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
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.type.ArgumentTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.ArgumentTypeInfoConverter;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import java.util.List;

/**
 * {@link InterfaceErasedBridge} handles the case where the class implements a method with a reified type.
 * Whereas other Bridges worry about widening in the parameter, this Bridge worries about widening in the
 * return type: the bridge returns Object.
 */
public class InterfaceErasedBridge implements Bridge {

    public static final InterfaceErasedBridge INSTANCE = new InterfaceErasedBridge();

    private InterfaceErasedBridge() {
        // Singleton
    }

    /**
     * Required only when the unparameterized interface method returns a type argument
     * and the implementation does not already return Object.
     */
    @Override
    public boolean required(final MethodInfo methodImpl) {
        // Example: an interface method whose unparameterized form returns a type argument,
        // implemented with a String return, gets a bridge; implemented with an Object return it
        // gets none, since plain equals against OBJECT ends the check.
        MethodInfo parameterizedMethodInterface = methodImpl.getMethodInterface();
        // An implementation that implements no interface method never needs this bridge.
        if (parameterizedMethodInterface == null) {
            return false;
        }

        MethodInfo unparameterizedMethodInterface = parameterizedMethodInterface.getMethodInterface();

        // The visitor answers true only for ArgumentTypeInfo, so the unparameterized return type
        // must itself be a type argument; any other type falls to _default and gives false.
        return unparameterizedMethodInterface != null
                && unparameterizedMethodInterface.getReturnType().accept(new TypeInfoVisitor.Default<Boolean>() {
                    @Override
                    protected Boolean _default(TypeInfo type) {
                        return false;
                    }

                    @Override
                    public Boolean visit(ArgumentTypeInfo type) {
                        return true;
                    }
                })
                && !methodImpl.getReturnType().equals(TypeInfos.OBJECT);
    }

    @Override
    public Method create(final BridgeMethodCreator definingNode, final MethodInfo methodInfo) {
        MethodInfo parameterizedMethodInterface = methodInfo.getMethodInterface();
        // No null checks here: create is only valid after required returned true for the same
        // method.
        MethodInfo unparameterizedMethodInterface = parameterizedMethodInterface.getMethodInterface();

        // Type arguments in the unparameterized parameters are converted by
        // ArgumentTypeInfoConverter; the result serves both as the bridge's parameter list and in
        // each argument's conversion below.
        final List<Parameter> reifiedParameters = ArgumentTypeInfoConverter.convertTypes(unparameterizedMethodInterface.getParameters());
        // STATIC and ABSTRACT are dropped and BRIDGE added, giving an instance method with a body.
        final ModifierGroup modifiers = methodInfo.getModifiers().copy().removeModifiers(ModifierTypeInfos.STATIC, ModifierTypeInfos.ABSTRACT).addModifiers(ModifierTypeInfos.BRIDGE).build();

        Statement root = new SimpleStatement(definingNode, SimpleStatement.Returnable.YES) {

            @Override
            public void emit(Emitter emitter) {
                // A static implementation gets no receiver, while the bridge's own arguments still
                // sit from slot 1 up.
                if (!methodInfo.getModifiers().has(ModifierTypeInfos.STATIC)) {
                    emitter.emitVar(_SyntheticLoc(), ALOAD, 0);
                }

                for (int i = 0; i < methodInfo.getParameterTypes().size(); i++) {
                    emitter.emitVar(_SyntheticLoc(), ALOAD, i + 1);
                    TypeConversion.emit(_SyntheticLoc(), emitter, reifiedParameters.get(i).getType(), methodInfo.getParameterTypes().get(i));
                }

                // INVOKESPECIAL reaches the defining type's own implementation directly;
                // INVOKESTATIC is used when that implementation is static.
                int opcode = methodInfo.getModifiers().has(ModifierTypeInfos.STATIC) ? INVOKESTATIC : INVOKESPECIAL;

                AsmMethod bridge = AsmMethod.builder()
                        .setOpcode(opcode)
                        .setDefiningTypeAsByteCodeMethodName(methodInfo.getDefiningType())
                        .setFunction(methodInfo.getMangledCanonicalName())
                        .setSignature(methodInfo.getSignature())
                        .build()
                ;
                emitter.emit(_SyntheticLoc(), bridge);
                // No return conversion is emitted: the call's result is handed back as is under
                // the declared Object return, or RETURN ends a void method.
                emitter.emit(_SyntheticLoc(), methodInfo.hasReturnValue() ? ARETURN : RETURN);
            }
        };

        // The bridge is named after the unparameterized interface method and always declares
        // Object as its return type.
        return MethodFactory.create(definingNode,
                StandardMethodInfo.builder()
                        .setDefiningType(methodInfo.getDefiningType())
                        .setReturnType(TypeInfos.OBJECT)
                        .setName(unparameterizedMethodInterface.getMangledName())
                        .setModifiers(modifiers)
                        .setGenerated(Generated.BRIDGE)
                        .copyParameters(reifiedParameters)
        , root);
    }
}
