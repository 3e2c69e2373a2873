/*
 * Adds a bridge when a method's name differs from its canonical name: the bridge carries the
 * mangled name and forwards every argument to the mangled canonical name through invokevirtual. It
 * copies the original's return type, parameters and modifiers, minus ABSTRACT and plus BRIDGE, so
 * the bridge has a body. The return opcode is taken from the method currently on top of the
 * emitter's method stack.
 */
package apex.jorje.semantic.ast.member.bridge;

import static apex.jorje.data.Loc._SyntheticLoc;
import static org.objectweb.asm.Opcodes.ALOAD;
import static org.objectweb.asm.Opcodes.ARETURN;
import static org.objectweb.asm.Opcodes.RETURN;

import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.MethodStack;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.statement.SimpleStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;

public class InheritanceBridge implements Bridge {

    public static final InheritanceBridge INSTANCE = new InheritanceBridge();

    private InheritanceBridge() {
        // Singleton
    }

    /**
     * Required when the name of the method differs from its canonical name.
     */
    @Override
    public boolean required(MethodInfo methodInfo) {
        // Uses case-sensitive String equals, so names differing only in letter case also need a
        // bridge.
        return !methodInfo.getCanonicalName().equals(methodInfo.getName());
    }

    @Override
    public Method create(BridgeMethodCreator definingNode, MethodInfo methodInfo) {
        ModifierGroup modifiers = methodInfo.getModifiers().copy()
                .removeModifiers(ModifierTypeInfos.ABSTRACT)
                .addModifiers(ModifierTypeInfos.BRIDGE).build();

        Statement root = new SimpleStatement(definingNode, SimpleStatement.Returnable.YES) {
            @Override
            public void emit(Emitter emitter) {
                // Forwarding loads slot 0 as the receiver, which only holds for instance methods.
                assert !modifiers.has(ModifierTypeInfos.STATIC);
                emitter.emitVar(_SyntheticLoc(), ALOAD, 0);
                // Parameter i sits in slot i + 1 and is loaded with ALOAD; for two parameters the
                // loads are slots 0, 1 and 2.
                for (int i = 0; i < methodInfo.getParameterTypes().size(); i++) {
                    emitter.emitVar(_SyntheticLoc(), ALOAD, i + 1);
                }
                // invokevirtual dispatches to the most specific implementation of the canonical
                // name, which differs from the bridge's name, so it cannot route back into the bridge.
                AsmMethod bridge = AsmMethod.builder()
                        .invokeVirtual()
                        .setDefiningTypeAsByteCodeMethodName(methodInfo.getDefiningType())
                        .setFunction(methodInfo.getMangledCanonicalName())
                        .setSignature(methodInfo.getSignature())
                        .build()
                ;
                emitter.emit(_SyntheticLoc(), bridge);
                MethodStack.MethodContext method = emitter.getMethodStack().peek();
                // ARETURN when that method has a return value, otherwise RETURN.
                emitter.emit(_SyntheticLoc(), method.getMethodInfo().hasReturnValue() ? ARETURN : RETURN);
            }
        };

        // Parameters are copied from the original so the bridge's parameter list lines up with the
        // signature used for the forwarded call.
        return MethodFactory.create(definingNode,
                StandardMethodInfo.builder()
                .setDefiningType(methodInfo.getDefiningType())
                .setReturnType(methodInfo.getReturnType())
                .setName(methodInfo.getMangledName())
                .setModifiers(modifiers)
                .setGenerated(Generated.BRIDGE)
                .copyParameters(methodInfo.getParameters())
        , root);
    }
}
