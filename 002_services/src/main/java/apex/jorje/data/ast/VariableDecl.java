/*
 * Immutable holder that can be built either by its constructor or by the static factory, which
 * does the same thing.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Optional;

/**
 * One declared variable and its optional initial value.
 */
public final class VariableDecl {

    /**
     * Calls the constructor and returns the result unchanged.
     */
    public static VariableDecl _VariableDecl(Identifier name, Optional<Expr> assignment) {
        return new VariableDecl(name, assignment);
    }

    public final Identifier name;
    public final Optional<Expr> assignment;

    public VariableDecl(Identifier name, Optional<Expr> assignment) {
        this.name = name;
        this.assignment = assignment;
    }
}
