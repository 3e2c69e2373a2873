/*
 * Supplies the bridge for a user equals method that takes an Object and returns a Boolean: it adds
 * a public equals(Object) with a primitive boolean result. The generated body passes the receiver
 * and argument to the call from ObjectMethods.equalsBridge for the defining type and method name,
 * converts its result with BooleanMethods.booleanValue, and returns it.
 */
package apex.jorje.semantic.ast.member.bridge;

import static apex.jorje.data.Loc._SyntheticLoc;
import static org.objectweb.asm.Opcodes.ALOAD;
import static org.objectweb.asm.Opcodes.IRETURN;

import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.statement.SimpleStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.bcl.BooleanMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;

public class EqualsBridge implements Bridge {

    public static final EqualsBridge INSTANCE = new EqualsBridge();
    /**
     * Shared by every equals bridge: public, marked as a bridge, and flagged
     * EXPLICIT_STATEMENT_EXECUTED.
     */
    private static final ModifierGroup MODIFIERS = ModifierGroup.builder().addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfos.PUBLIC, ModifierTypeInfos.BRIDGE).build();

    private EqualsBridge() {
        // Singleton
    }

    /**
     * Required for a user-defined equals(Object) that returns Boolean.
     */
    @Override
    public boolean required(MethodInfo methodInfo) {
        // The name matches ignoring case, so Equals or EQUALS qualify; the return type and the
        // single parameter are compared by type equivalence, and a method with zero or two
        // parameters is rejected.
        return methodInfo.getName().equalsIgnoreCase("equals")
                && TypeInfoEquivalence.isEquivalent(methodInfo.getReturnType(), TypeInfos.BOOLEAN)
                && methodInfo.getParameterTypes().size() == 1
                && TypeInfoEquivalence.isEquivalent(methodInfo.getParameterTypes().get(0), TypeInfos.OBJECT);
    }

    @Override
    public Method create(final BridgeMethodCreator definingNode, final MethodInfo methodInfo) {
        Statement root = new SimpleStatement(definingNode) {
            @Override
            public void emit(Emitter emitter) {
                // public boolean equals(Object object)
                emitter.emitVar(_SyntheticLoc(), ALOAD, 0);
                // Slot 0 holds the receiver and slot 1 the single Object argument; both are on the
                // stack before the bridge call.
                emitter.emitVar(_SyntheticLoc(), ALOAD, 1);
                emitter.emit(_SyntheticLoc(), ObjectMethods.equalsBridge(methodInfo.getDefiningType(), methodInfo.getName()));
                emitter.emit(_SyntheticLoc(), BooleanMethods.booleanValue());
                // IRETURN needs an int-sized primitive on the stack, which is why the boolean
                // conversion comes just before it.
                emitter.emit(_SyntheticLoc(), IRETURN);
            }
        };

        // The bridge keeps the original's defining type but fixes its own name as lowercase
        // equals, with a primitive boolean return and one Object parameter named object.
        return MethodFactory.create(definingNode,
                StandardMethodInfo.builder()
                        .setDefiningType(methodInfo.getDefiningType())
                        .setReturnType(InternalTypeInfos.PRIMITIVE_BOOLEAN)
                        .setName("equals")
                        .setModifiers(MODIFIERS)
                        .setGenerated(Generated.BRIDGE)
                        .setParameters(Parameter.builder()
                                .setName("object")
                                .setType(TypeInfos.OBJECT)
                                .setDefiningType(methodInfo.getDefiningType())
                                .build()
                        )
        , root);
    }
}
