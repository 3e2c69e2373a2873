package apex.jorje.data.soql;

import java.util.List;

/**
 * The ELSE branch of a TYPEOF: the fields selected for any other type.
 */
public final class ElseExpr {
    public final List<FieldIdentifier> identifiers;

    /**
     * Holds plain field paths only, without the function wrappers that Field allows.
     */
    public ElseExpr(List<FieldIdentifier> identifiers) {
        this.identifiers = identifiers;
    }
}
