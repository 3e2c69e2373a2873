package apex.jorje.semantic.ast.member;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.MethodStack;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.member.method.MethodInfo;

import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.GeneratorAdapter;

/**
 * Emits one whole method into the type on top of the type stack: declares it with the name and
 * descriptor its callers invoke, runs the body with the method on top of the method stack, and
 * ends it with a return where the body can run past its end.
 */
public class MethodEmit {
    private final MethodInfo methodInfo;
    private final Emit body;

    public MethodEmit(MethodInfo methodInfo, Emit body) {
        this.methodInfo = methodInfo;
        this.body = body;
    }

    public void emit(Emitter emitter) {
        // Declared as it is called, so calls built from the same MethodInfo find it.
        AsmMethod call = methodInfo.getAsmMethod();
        String descriptor = call.signature.getValue();
        // These modifiers also decide below whether the method gets code.
        int access = methodInfo.getModifiers().getJavaModifiers();
        MethodVisitor visitor = emitter.getTypeStack().peek().getClassWriter()
                .visitMethod(access, call.function, descriptor, null, null);
        MethodStack.MethodContext context = new MethodStack.MethodContext(methodInfo, access, call.function,
                descriptor, visitor);
        GeneratorAdapter adapter = context.getGeneratorAdapter();
        // Abstract and native methods must not have a Code attribute, so visitCode is never called
        // for them.
        boolean hasCode = (access & (Opcodes.ACC_ABSTRACT | Opcodes.ACC_NATIVE)) == 0;

        // Pushed before the body, so the nested emits work on this method. Popped in finally, so a
        // failure while emitting does not leave it on the stack.
        emitter.getMethodStack().push(context);
        try {
            // An abstract method has no code, so its body is not emitted.
            if (hasCode) {
                adapter.visitCode();
                body.emit(emitter);
                // Added only when the end of the body can be reached. A return after an
                // unconditional return or throw would be unreachable code.
                if (context.fallsThrough()) {
                    emitImplicitReturn(emitter, Type.getReturnType(descriptor));
                }
            }
            // A box or unbox left pending means a conversion was requested but never emitted.
            assert context.getPendingBox() == null && context.getPendingUnbox() == null : "box or unbox left pending";
            // Called for abstract methods too, since it finishes the method visitor.
            adapter.endMethod();
        } finally {
            emitter.getMethodStack().pop();
        }
    }

    /**
     * A void method returns; any other one returns the zero of its return type (null for the
     * references all Apex values are), which validation makes unreachable in user code.
     */
    private static void emitImplicitReturn(Emitter emitter, Type returnType) {
        // This return has no source position.
        Loc loc = Loc._SyntheticLoc();
        switch (returnType.getSort()) {
            case Type.VOID:
                emitter.emit(loc, Opcodes.RETURN);
                return;
            case Type.OBJECT:
            case Type.ARRAY:
                emitter.emit(loc, Opcodes.ACONST_NULL);
                break;
            case Type.LONG:
                emitter.push(loc, 0L);
                break;
            case Type.DOUBLE:
                emitter.push(loc, 0D);
                break;
            case Type.FLOAT:
                emitter.emit(loc, Opcodes.FCONST_0);
                break;
            // Covers int, short, byte, char and boolean, all of which are returned as an int 0.
            default:
                emitter.push(loc, 0);
                break;
        }
        // getOpcode picks the return that matches the sort, such as ARETURN for objects or LRETURN
        // for long.
        emitter.emit(loc, returnType.getOpcode(Opcodes.IRETURN));
    }
}
