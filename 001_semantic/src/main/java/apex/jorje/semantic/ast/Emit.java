package apex.jorje.semantic.ast;

import apex.jorje.semantic.ast.context.Emitter;

/**
 * A piece of code emission that can be handed around and run later, for example a method body or
 * the code of a finally block.
 */
public interface Emit {
    /**
     * Emits nothing; used where an optional emission (such as an extra handler) is absent.
     */
    Emit NOOP = new Emit() {
        @Override
        public void emit(Emitter emitter) {
        }
    };

    /**
     * Writes the code through emitter; finally code is written once per way out, so calls may
     * repeat.
     */
    void emit(Emitter emitter);
}
