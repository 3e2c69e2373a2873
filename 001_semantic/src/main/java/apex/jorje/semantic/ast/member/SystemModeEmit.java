package apex.jorje.semantic.ast.member;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.SharingType;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import org.objectweb.asm.Opcodes;

/**
 * Runs a body in system mode under the sharing rules of a type: the runtime is told the sharing
 * mode (and whether to set up the test limits) before the body and is given back the mode it
 * returned in a finally block, so the previous mode comes back however the body ends.
 */
public class SystemModeEmit implements Emit {
    /**
     * (sharing mode name, whether to set up test limits as Boolean) -> the mode that was in effect.
     */
    private static AsmMethod enter() {
        return AsmMethod.builder()
                .setOpcode(Opcodes.INVOKESTATIC)
                .setDefiningTypeAsByteCodeName(InternalTypeInfos.SYSTEM)
                .setFunction("enterSystemMode")
                .setSignature(TypeInfos.OBJECT, TypeInfos.STRING, TypeInfos.BOOLEAN)
                .build();
    }

    /**
     * (the mode enterSystemMode returned) -> nothing; restores it.
     */
    private static AsmMethod exit() {
        return AsmMethod.builder()
                .setOpcode(Opcodes.INVOKESTATIC)
                .setDefiningTypeAsByteCodeName(InternalTypeInfos.SYSTEM)
                .setFunction("exitSystemMode")
                .setSignature(TypeInfos.VOID, TypeInfos.OBJECT)
                .build();
    }

    private final SharingType sharingType;
    private final Emit body;
    private final boolean setupTestLimits;

    private SystemModeEmit(Builder builder) {
        this.sharingType = builder.sharingType;
        this.body = builder.body;
        this.setupTestLimits = builder.setupTestLimits;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void emit(Emitter emitter) {
        // A fresh local holds the mode enterSystemMode returns, so the finally block can hand it
        // back.
        final int previous = emitter.getMethodStack().peek().getLocalVariables().add();
        // The mode is passed by its enum name; the arguments follow the (String, Boolean)
        // signature order.
        emitter.push(Loc._SyntheticLoc(), sharingType.name());
        emitter.push(Loc._SyntheticLoc(), setupTestLimits);
        // The signature takes a Boolean object, so the primitive is boxed.
        emitter.box(TypeInfos.BOOLEAN);
        emitter.emit(Loc._SyntheticLoc(), enter());
        emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ASTORE, previous);

        // The finally is registered before the try block starts, so exits from the body emit the
        // restore.
        emitter.getTryCatchFinallyStack().push(new Emit() {
            @Override
            public void emit(Emitter emitter) {
                emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, previous);
                emitter.emit(Loc._SyntheticLoc(), exit());
            }
        });
        emitter.getTryCatchFinallyStack().startTryBlock();
        body.emit(emitter);
        emitter.getTryCatchFinallyStack().endBlock();
        // The mode is restored for every exception, catchable or not.
        emitter.getTryCatchFinallyStack().pop(Emit.NOOP);
    }

    public static class Builder {
        private SharingType sharingType;
        private Emit body;
        private boolean setupTestLimits;

        private Builder() {
        }

        /**
         * The sharing mode the type declares.
         */
        public Builder setType(TypeInfo type) {
            return setType(SharingType.of(type));
        }

        public Builder setType(SharingType sharingType) {
            this.sharingType = sharingType;
            return this;
        }

        public Builder setBody(Emit body) {
            this.body = body;
            return this;
        }

        public Builder setBody(final Statement body) {
            return setBody(new Emit() {
                @Override
                public void emit(Emitter emitter) {
                    body.emit(emitter);
                }
            });
        }

        public Builder setSetupTestLimits(boolean setupTestLimits) {
            this.setupTestLimits = setupTestLimits;
            return this;
        }

        public SystemModeEmit build() {
            // Both the sharing type and the body must be set; setupTestLimits defaults to false.
            assert sharingType != null : "no sharing type";
            assert body != null : "no body";
            return new SystemModeEmit(this);
        }
    }
}
