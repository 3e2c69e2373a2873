/*
 * Supplies the bridge for a user hashCode method with no parameters that returns Integer, adding a
 * public hashCode with a primitive integer result. Its body loads the receiver, makes the call
 * from ObjectMethods.hashCodeBridge for the defining type and method name, converts the result
 * with IntegerMethods.intValue and returns it with IRETURN.
 */
package apex.jorje.semantic.ast.member.bridge;

import static apex.jorje.data.Loc._SyntheticLoc;
import static org.objectweb.asm.Opcodes.ALOAD;
import static org.objectweb.asm.Opcodes.IRETURN;

import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.statement.SimpleStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.bcl.IntegerMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfos;

public class HashCodeBridge implements Bridge {

    public static final HashCodeBridge INSTANCE = new HashCodeBridge();
    /**
     * Same modifier set as the equals bridge: public, bridge, EXPLICIT_STATEMENT_EXECUTED.
     */
    private static final ModifierGroup MODIFIERS = ModifierGroup.builder().addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfos.PUBLIC, ModifierTypeInfos.BRIDGE).build();

    private HashCodeBridge() {
        // Singleton
    }

    /**
     * Required for a hashCode() without parameters that returns Integer.
     */
    @Override
    public boolean required(MethodInfo methodInfo) {
        // The name is matched ignoring case, but the return type uses plain equals against INTEGER
        // rather than type equivalence; any parameter at all rejects the method.
        return methodInfo.getName().equalsIgnoreCase("hashCode")
                && methodInfo.getReturnType().equals(TypeInfos.INTEGER)
                && methodInfo.getParameterTypes().isEmpty();
    }

    @Override
    public Method create(final BridgeMethodCreator definingNode, final MethodInfo methodInfo) {
        Statement root = new SimpleStatement(definingNode) {
            @Override
            public void emit(Emitter emitter) {
                // public int hashCode()
                emitter.emitVar(_SyntheticLoc(), ALOAD, 0);
                // Only the receiver in slot 0 has been loaded, since hashCode takes no arguments.
                emitter.emit(_SyntheticLoc(), ObjectMethods.hashCodeBridge(methodInfo.getDefiningType(), methodInfo.getName()));
                // Converts the call's result to the primitive that IRETURN expects.
                emitter.emit(_SyntheticLoc(), IntegerMethods.intValue());
                emitter.emit(_SyntheticLoc(), IRETURN);
            }
        };
        // No parameters are set on the builder, matching the no-argument form required above.
        return MethodFactory.create(definingNode,
                StandardMethodInfo.builder()
                        .setDefiningType(methodInfo.getDefiningType())
                        .setReturnType(InternalTypeInfos.PRIMITIVE_INTEGER)
                        .setName("hashCode")
                        .setModifiers(MODIFIERS)
                        .setGenerated(Generated.BRIDGE),
                root);
    }
}
