package apex.jorje.data.soql;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.Identifier;

/**
 * One FROM item: an object, with an optional alias and USING clause.
 */
public final class FromExpr {
    public final FieldIdentifier table;
    public final Optional<Identifier> alias;
    public final Optional<SoqlUsingClause> using;

    /**
     * The table is a FieldIdentifier, so it may be a dotted path rather than a single name. The
     * alias and the USING clause are independent.
     */
    public FromExpr(FieldIdentifier table,
            Optional<Identifier> alias,
            Optional<SoqlUsingClause> using) {
        this.table = table;
        this.alias = alias;
        this.using = using;
    }
}
