/*
 * Groups the field list of one RETURNING object with its optional WHERE, ORDER BY, LIMIT and
 * OFFSET clauses, reusing the SOQL clause types so both languages share the same shapes.
 */
package apex.jorje.data.sosl;

import apex.jorje.data.Optional;
import apex.jorje.data.soql.Field;
import apex.jorje.data.soql.LimitClause;
import apex.jorje.data.soql.OffsetClause;
import apex.jorje.data.soql.OrderByClause;
import apex.jorje.data.soql.WhereClause;

import java.util.List;

/**
 * The field list of a RETURNING object and its optional clauses.
 */
public final class ReturningSelectExpr {
    public final List<Field> fields;
    /**
     * Only the field list is required by type; each clause after it is an Optional that is empty
     * when the clause is absent.
     */
    public final Optional<WhereClause> where;
    public final Optional<OrderByClause> orderBy;
    public final Optional<LimitClause> limit;
    public final Optional<OffsetClause> offset;

    public ReturningSelectExpr(List<Field> fields,
            Optional<WhereClause> where,
            Optional<OrderByClause> orderBy,
            Optional<LimitClause> limit,
            Optional<OffsetClause> offset) {
        this.fields = fields;
        this.where = where;
        this.orderBy = orderBy;
        this.limit = limit;
        this.offset = offset;
    }
}
