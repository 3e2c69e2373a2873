package apex.jorje.data.soql;

import java.util.List;

/**
 * A WHEN branch of a TYPEOF: the type matched and the fields selected for it.
 */
public final class WhenExpr {
    public final WhenOp op;
    /**
     * Fields in the order given. The list is not copied.
     */
    public final List<FieldIdentifier> identifiers;

    public WhenExpr(WhenOp op, List<FieldIdentifier> identifiers) {
        this.op = op;
        this.identifiers = identifiers;
    }
}
