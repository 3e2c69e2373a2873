package apex.jorje.services.printers;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.data.sosl.Search;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * Holds the state for a particular complete print operation. The extra APIs here are specific to the printing of
 * certain clauses within the query (like a colon expr, select clause, or group by clause).
 */
public class PrintContext {

    // Bind exprs to create with prefix "tmpVar"
    public static class BindExpr {
        public final String name;
        public final Expr expr;

        public BindExpr(String name, Expr expr) {
            this.name = name;
            this.expr = expr;
        }
    }

    private final List<BindExpr> bindExprs;
    private boolean isCountQuery;
    private FieldIdentifier entity;
    private boolean isAggregate;
    private boolean forUpdate;
    private Search search;
    private int queryDepth = 0;

    public PrintContext() {
        bindExprs = Lists.newArrayList();
        isCountQuery = false;
        entity = null;
        isAggregate = false;
        forUpdate = false;
    }

    /**
     * What FROM entity does this query operate on.
     */
    public FieldIdentifier getEntity() {
        return entity;
    }

    /**
     * Associates the query with a particular entity.
     */
    public void setEntity(final FieldIdentifier entity) {
        this.entity = entity;
    }

    public boolean isCountQuery() {
        return isCountQuery;
    }

    /**
     * Sets this particular query as a count query.
     */
    public void setIsCountQuery(boolean isCountQuery) {
        this.isCountQuery = isCountQuery;
    }

    /**
     * Adds an expression as a bind variable and returns the bind expression name.
     */
    public String addBindExpr(final Expr expr) {
        // Names are numbered from 1 in insertion order, so the first bind is tmpVar1, the second
        // tmpVar2.
        String name = "tmpVar" + (bindExprs.size() + 1);
        bindExprs.add(new BindExpr(name, expr));
        return name;
    }

    public List<BindExpr> getBindExprs() {
        // Returns the live list, so callers see later additions.
        return bindExprs;
    }

    public void checkAggregate(boolean setAggregate) {
        // Sticky flag: once true it stays true, and passing false never clears it.
        isAggregate |= setAggregate;
    }

    public boolean isAggregate() {
        return isAggregate;
    }

    public Search getSearch() {
        return search;
    }

    public void setSearch(Search search) {
        this.search = search;
    }

    public void pushQueryDepth() {
        // Pushes and pops must pair up; the depth is not checked against going negative.
        queryDepth++;
    }

    public int getQueryDepth() {
        return queryDepth;
    }

    public void popQueryDepth() {
        queryDepth--;
    }

    public void setForUpdate(boolean forUpdate) {
        this.forUpdate = forUpdate;
    }

    public boolean isForUpdate() {
        return forUpdate;
    }
}
