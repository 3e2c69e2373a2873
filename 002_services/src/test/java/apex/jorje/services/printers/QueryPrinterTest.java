/*
 * Builds SOQL Query and SOSL Search trees, prints them with the query printer or the expression
 * printer, and checks both the text and what the PrintContext records. Each bound Apex expression
 * is printed as a :tmpVarN placeholder, numbered in print order. The context keeps the name and
 * the original expression node for each, along with the count-query and aggregate flags and the
 * query depth. Inline query expressions print inside square brackets, while the query printer
 * alone prints bare text. Field and object names come out lowercased and keywords uppercase.
 */
package apex.jorje.services.printers;

import static apex.jorje.services.printers.Trees.LOC;
import static apex.jorje.services.printers.Trees.bind;
import static apex.jorje.services.printers.Trees.column;
import static apex.jorje.services.printers.Trees.function;
import static apex.jorje.services.printers.Trees.id;
import static apex.jorje.services.printers.Trees.list;
import static apex.jorje.services.printers.Trees.none;
import static apex.jorje.services.printers.Trees.soqlField;
import static apex.jorje.services.printers.Trees.soqlString;
import static apex.jorje.services.printers.Trees.some;
import static apex.jorje.services.printers.Trees.var;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.soql.BindClause;
import apex.jorje.data.soql.ColonExpr;
import apex.jorje.data.soql.FromClause;
import apex.jorje.data.soql.FromExpr;
import apex.jorje.data.soql.GroupByClause;
import apex.jorje.data.soql.GroupByExpr;
import apex.jorje.data.soql.GroupByType;
import apex.jorje.data.soql.HavingClause;
import apex.jorje.data.soql.LimitClause;
import apex.jorje.data.soql.OffsetClause;
import apex.jorje.data.soql.Order;
import apex.jorje.data.soql.OrderByClause;
import apex.jorje.data.soql.OrderByExpr;
import apex.jorje.data.soql.OrderNull;
import apex.jorje.data.soql.Query;
import apex.jorje.data.soql.QueryOp;
import apex.jorje.data.soql.QueryOption;
import apex.jorje.data.soql.SelectClause;
import apex.jorje.data.soql.SelectExpr;
import apex.jorje.data.soql.SoqlUsingClause;
import apex.jorje.data.soql.TrackingType;
import apex.jorje.data.soql.UpdateStatsClause;
import apex.jorje.data.soql.WhereClause;
import apex.jorje.data.soql.WhereCompoundOp;
import apex.jorje.data.soql.WhereExpr;
import apex.jorje.data.soql.WithClause;
import apex.jorje.data.sosl.FindClause;
import apex.jorje.data.sosl.FindValue;
import apex.jorje.data.sosl.InClause;
import apex.jorje.data.sosl.ReturningClause;
import apex.jorje.data.sosl.ReturningExpr;
import apex.jorje.data.sosl.ReturningSelectExpr;
import apex.jorje.data.sosl.Search;
import apex.jorje.data.sosl.SoslUsingClause;
import apex.jorje.data.sosl.WithDataCategoryClause;
import apex.jorje.data.sosl.WithDivisionClause;
import apex.jorje.data.sosl.WithNetworkClause;
import apex.jorje.data.sosl.WithSnippetClause;

import org.junit.Test;

public class QueryPrinterTest {

    private final PrinterFactory factory = PrinterUtil.get().getFactory();

    /**
     * Each column name becomes a SelectColumnExpr with no alias, in the order given.
     */
    private static SelectClause select(String... columns) {
        SelectExpr[] exprs = new SelectExpr[columns.length];
        for (int i = 0; i < columns.length; i++) {
            exprs[i] = new SelectExpr.SelectColumnExpr(column(columns[i]), Trees.<Identifier>none());
        }
        return new SelectClause.SelectColumnClause(list(exprs));
    }

    /**
     * A single object with no alias and no using clause.
     */
    private static FromClause from(String table) {
        return new FromClause(list(new FromExpr(soqlField(table), Trees.<Identifier>none(), Trees.<SoqlUsingClause>none())));
    }

    /**
     * Fixes FROM Account and leaves the with, offset, bind, tracking, update-stats and option
     * clauses empty, so each test passes only the clauses it varies.
     */
    private static Query query(SelectClause select, Optional<WhereClause> where, Optional<GroupByClause> groupBy,
                               Optional<OrderByClause> orderBy, Optional<LimitClause> limit) {
        return new Query(select, from("Account"), where, Trees.<WithClause>none(), groupBy, orderBy, limit,
            Trees.<OffsetClause>none(), Trees.<BindClause>none(), Trees.<TrackingType>none(),
            Trees.<UpdateStatsClause>none(), Trees.<QueryOption>none());
    }

    /**
     * Builds a "field = value" condition, used in WHERE and HAVING clauses.
     */
    private static WhereExpr equal(String field, apex.jorje.data.soql.QueryExpr value) {
        return new WhereExpr.WhereOpExpr(column(field), new QueryOp.QueryEqual(), value);
    }

    @Test
    public void inlineQueryWithWhereOrderByLimitAndBindPrintsAsQueryText() {
        Expr name = var("name");
        Query query = query(select("Id", "Name"), some(new WhereClause(equal("Name", bind(name)))),
            Trees.<GroupByClause>none(),
            some(new OrderByClause(list((OrderByExpr) new OrderByExpr.OrderByValue(column("Name"),
                new Order.OrderDesc(), new OrderNull.OrderNullLast())))),
            some((LimitClause) new LimitClause.LimitValue(10)));
        // The context is passed in so the bind expressions recorded during printing can be checked
        // afterwards.
        PrintContext ctx = new PrintContext();

        // The Apex variable is replaced by :tmpVar1; "Id", "Name" and "Account" print lowercased.
        assertEquals("[SELECT id, name FROM account WHERE name = :tmpVar1 ORDER BY name DESC NULLS LAST LIMIT 10]",
            factory.exprPrinter().print(new Expr.SoqlExpr(LOC, query), ctx));
        assertEquals(1, ctx.getBindExprs().size());
        assertEquals("tmpVar1", ctx.getBindExprs().get(0).name);
        // The context holds the very Expr node that was bound, not a copy, so a caller can map
        // each placeholder back to its Apex expression.
        assertSame(name, ctx.getBindExprs().get(0).expr);
    }

    @Test
    public void bindVariablesAreNamedInTheOrderTheyArePrinted() {
        Expr first = var("first");
        Expr second = var("second");
        Expr third = var("third");
        // An OR of an equality and an IN whose value list mixes a bind with a string literal.
        WhereExpr where = new WhereExpr.WhereCompoundExpr(new WhereCompoundOp.QueryOr(), list(
            equal("Name", bind(first)),
            new WhereExpr.WhereOpExprs(column("Id"), new QueryOp.QueryIn(), list(bind(second), soqlString("001")))));
        Query query = query(select("Id"), some(new WhereClause(where)), Trees.<GroupByClause>none(),
            Trees.<OrderByClause>none(), some((LimitClause) new LimitClause.LimitExpr(new ColonExpr(third))));
        PrintContext ctx = new PrintContext();

        // Placeholders are numbered in the order they are printed: the WHERE equality gets 1, the
        // IN list 2 and the limit 3. The compound condition prints in parentheses, and so does the
        // IN list.
        assertEquals("SELECT id FROM account WHERE (name = :tmpVar1 OR id IN (:tmpVar2, '001')) LIMIT :tmpVar3",
            factory.queryPrinter().print(query, ctx));
        assertEquals(3, ctx.getBindExprs().size());
        assertSame(first, ctx.getBindExprs().get(0).expr);
        assertSame(second, ctx.getBindExprs().get(1).expr);
        assertEquals("tmpVar3", ctx.getBindExprs().get(2).name);
        assertSame(third, ctx.getBindExprs().get(2).expr);
        // The nesting depth is back to zero once the top-level query has printed.
        assertEquals(0, ctx.getQueryDepth());
    }

    @Test
    public void countAndAggregateQueriesAreReportedToTheContext() {
        PrintContext count = new PrintContext();
        // A count select prints "COUNT()" and sets only the count flag.
        assertEquals("SELECT COUNT() FROM account", factory.queryPrinter().print(query(new SelectClause.SelectCountClause(),
            Trees.<WhereClause>none(), Trees.<GroupByClause>none(), Trees.<OrderByClause>none(), Trees.<LimitClause>none()), count));
        assertTrue(count.isCountQuery());
        assertFalse(count.isAggregate());

        PrintContext aggregate = new PrintContext();
        // An aliased max() function marks the query as aggregate; its printed text is not checked
        // here.
        factory.queryPrinter().print(query(new SelectClause.SelectColumnClause(list(
                (SelectExpr) new SelectExpr.SelectColumnExpr(function("max", "Amount"), some(id("top"))))),
            Trees.<WhereClause>none(), Trees.<GroupByClause>none(), Trees.<OrderByClause>none(), Trees.<LimitClause>none()), aggregate);
        assertTrue(aggregate.isAggregate());
        assertFalse(aggregate.isCountQuery());

        PrintContext grouped = new PrintContext();
        // GROUP BY marks the query as aggregate even when it selects a plain column; HAVING prints
        // after GROUP BY.
        assertEquals("SELECT name FROM account GROUP BY name HAVING name = 'Acme'", factory.queryPrinter().print(query(select("Name"), Trees.<WhereClause>none(),
            some(new GroupByClause(Trees.<GroupByType>none(), list(new GroupByExpr(column("Name"))),
                some(new HavingClause(equal("Name", soqlString("Acme")))))),
            Trees.<OrderByClause>none(), Trees.<LimitClause>none()), grouped));
        assertTrue(grouped.isAggregate());

        PrintContext plain = new PrintContext();
        factory.queryPrinter().print(query(select("Name"), Trees.<WhereClause>none(), Trees.<GroupByClause>none(),
            Trees.<OrderByClause>none(), Trees.<LimitClause>none()), plain);
        assertFalse(plain.isAggregate());
        assertFalse(plain.isCountQuery());
    }

    @Test
    public void soslSearchPrintsAsSearchText() {
        Expr term = var("term");
        // A returning entry with a select prints its fields, WHERE and LIMIT inside parentheses
        // after the object name.
        ReturningExpr accounts = new ReturningExpr(id("Account"), some(new ReturningSelectExpr(list(column("Id"), column("Name")),
            some(new WhereClause(new WhereExpr.WhereOpExpr(column("Name"), new QueryOp.QueryLike(), soqlString("A%")))),
            Trees.<OrderByClause>none(), some((LimitClause) new LimitClause.LimitValue(5)), Trees.<OffsetClause>none())));
        // An entry with no select still prints an id field, as "contact(id)".
        ReturningExpr contacts = new ReturningExpr(id("Contact"), Trees.<ReturningSelectExpr>none());
        // The search term is a bound expression, so FIND prints :tmpVar1; InClause "name" prints
        // "IN NAME FIELDS", and the search-level LIMIT follows the RETURNING list.
        Search search = new Search(new FindClause(new FindValue.FindExpr(new ColonExpr(term))), some(new InClause("name")),
            some(new ReturningClause(list(accounts, contacts))), Trees.<WithDivisionClause>none(),
            Trees.<WithDataCategoryClause>none(), Trees.<WithNetworkClause>none(), Trees.<WithSnippetClause>none(),
            Trees.<SoslUsingClause>none(), some((LimitClause) new LimitClause.LimitValue(20)), Trees.<UpdateStatsClause>none());
        PrintContext ctx = new PrintContext();

        assertEquals("[FIND :tmpVar1 IN NAME FIELDS RETURNING account(id, name WHERE name LIKE 'A%' LIMIT 5), contact(id) LIMIT 20]",
            factory.exprPrinter().print(new Expr.SoslExpr(LOC, search), ctx));
        // The bound search term is recorded like a query bind, as the same node that was passed
        // in.
        assertSame(term, ctx.getBindExprs().get(0).expr);
    }
}
