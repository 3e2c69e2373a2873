package apex.jorje.data.sosl;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.Identifier;

/**
 * One object of a RETURNING clause, with its optional field list.
 */
public final class ReturningExpr {
    public final Identifier name;
    /**
     * None when the object is named without a field list.
     */
    public final Optional<ReturningSelectExpr> select;

    public ReturningExpr(Identifier name, Optional<ReturningSelectExpr> select) {
        this.name = name;
        this.select = select;
    }
}
