package apex.jorje.data.soql;

import apex.jorje.data.Optional;

import java.util.List;

/**
 * A TYPEOF select item: its WHEN branches and optional ELSE branch.
 */
public final class CaseExpr {
    public final CaseOp op;
    public final List<WhenExpr> whenBranches;
    public final Optional<ElseExpr> elseBranch;

    /**
     * The WHEN branches keep their given order. An absent ELSE is expressed by the Optional.
     */
    public CaseExpr(CaseOp op, List<WhenExpr> whenBranches, Optional<ElseExpr> elseBranch) {
        this.op = op;
        this.whenBranches = whenBranches;
        this.elseBranch = elseBranch;
    }
}
