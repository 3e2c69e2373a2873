package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.context.Emitter;

/**
 * A scope for walks made during emission; it gives the visitor the emitter to write into.
 */
public class EmitScope extends Scope {
    /**
     * Final, so one scope writes into a single emitter for the whole walk.
     */
    private final Emitter emitter;

    public EmitScope(Emitter emitter) {
        this.emitter = emitter;
    }

    public Emitter getEmitter() {
        return emitter;
    }
}
