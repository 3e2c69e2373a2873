package apex.jorje.data.soql;

import apex.jorje.data.ast.Identifier;

/**
 * The type name a WHEN branch matches.
 */
public final class WhenOp {
    /**
     * Only the type name. The fields selected for it are held in WhenExpr.
     */
    public final Identifier identifier;

    public WhenOp(Identifier identifier) {
        this.identifier = identifier;
    }
}
