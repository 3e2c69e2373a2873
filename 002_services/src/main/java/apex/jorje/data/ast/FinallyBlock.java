package apex.jorje.data.ast;

/**
 * A {@code finally} clause.
 */
public final class FinallyBlock {

    /**
     * The whole body of the clause, held as a single statement.
     */
    public final Stmnt stmnt;

    public FinallyBlock(Stmnt stmnt) {
        this.stmnt = stmnt;
    }
}
