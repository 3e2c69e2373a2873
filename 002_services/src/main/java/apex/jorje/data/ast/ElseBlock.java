package apex.jorje.data.ast;

/**
 * The {@code else} arm of an if statement.
 */
public final class ElseBlock {

    /**
     * The else body as one Stmnt, in the same way as CatchBlock.stmnt.
     */
    public final Stmnt stmnt;

    public ElseBlock(Stmnt stmnt) {
        this.stmnt = stmnt;
    }
}
