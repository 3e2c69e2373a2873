package apex.jorje.data.ast;

/**
 * A {@code catch (Type name) stmnt} clause.
 */
public final class CatchBlock {

    /**
     * Declares the caught type and the variable name bound within stmnt.
     */
    public final FormalParameter formalParameter;
    public final Stmnt stmnt;

    public CatchBlock(FormalParameter formalParameter, Stmnt stmnt) {
        this.formalParameter = formalParameter;
        this.stmnt = stmnt;
    }
}
