package apex.jorje.data.soql;

/**
 * The polymorphic field a TYPEOF switches on.
 */
public final class CaseOp {
    public final FieldIdentifier identifier;

    /**
     * Holds only the switched field; the branches are kept in CaseExpr.
     */
    public CaseOp(FieldIdentifier identifier) {
        this.identifier = identifier;
    }
}
