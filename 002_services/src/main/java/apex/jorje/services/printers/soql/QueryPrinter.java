/*
 * Assembles a full SOQL query from its clause printers in a fixed order: SELECT, FROM, WHERE,
 * WITH, GROUP BY, ORDER BY, LIMIT, OFFSET, bind, tracking, update stats, then options. Each
 * optional clause goes through an OptionalPrinter, which wraps the factory's printer for that
 * clause. The whole render runs inside a pushed query-depth level on the shared context, so nested
 * inner queries see a deeper level.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.Optional;
import apex.jorje.data.soql.BindClause;
import apex.jorje.data.soql.GroupByClause;
import apex.jorje.data.soql.LimitClause;
import apex.jorje.data.soql.OffsetClause;
import apex.jorje.data.soql.OrderByClause;
import apex.jorje.data.soql.Query;
import apex.jorje.data.soql.QueryOption;
import apex.jorje.data.soql.TrackingType;
import apex.jorje.data.soql.UpdateStatsClause;
import apex.jorje.data.soql.WhereClause;
import apex.jorje.data.soql.WithClause;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;
import apex.jorje.services.printers.ast.OptionalPrinter;

public class QueryPrinter implements Printer<Query> {
    private final PrinterFactory factory;

    public QueryPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    @Override
    public String print(Query x, PrintContext ctx) {
        // All ten optional printers get identical framing strings. Only a single space is
        // concatenated here, between SELECT and FROM, so any space before a present later clause
        // must come from these strings or from the clause printers.
        Printer<Optional<WhereClause>> optionalWhere = OptionalPrinter.create(factory.wherePrinter(), "", " ", "");
        Printer<Optional<WithClause>> optionalWith = OptionalPrinter.create(factory.withPrinter(), "", " ", "");
        Printer<Optional<GroupByClause>> optionalGroupBy = OptionalPrinter.create(factory.groupByPrinter(), "", " ", "");
        Printer<Optional<OrderByClause>> optionalOrderBy = OptionalPrinter.create(factory.orderByPrinter(), "", " ", "");
        Printer<Optional<LimitClause>> optionalLimit = OptionalPrinter.create(factory.limitPrinter(), "", " ", "");
        Printer<Optional<OffsetClause>> optionalOffset = OptionalPrinter.create(factory.offsetPrinter(), "", " ", "");
        Printer<Optional<BindClause>> optionalBind = OptionalPrinter.create(factory.bindPrinter(), "", " ", "");
        Printer<Optional<TrackingType>> optionalTrackingType = OptionalPrinter.create(factory.trackingTypePrinter(), "", " ", "");
        Printer<Optional<UpdateStatsClause>> optionalUpdateStatsOption = OptionalPrinter.create(factory.updateStatsOptionsPrinter(), "", " ", "");
        Printer<Optional<QueryOption>> optionalQueryOption = OptionalPrinter.create(factory.queryOptionPrinter(), "", " ", "");

        // The depth push and pop enclose every nested print call, including inner queries reached
        // through the select list.
        try {
            ctx.pushQueryDepth();

            return factory.selectPrinter().print(x.select, ctx) + " " +
                factory.fromPrinter().print(x.from, ctx) +
                optionalWhere.print(x.where, ctx) +
                optionalWith.print(x.with, ctx) +
                optionalGroupBy.print(x.groupBy, ctx) +
                optionalOrderBy.print(x.orderBy, ctx) +
                optionalLimit.print(x.limit, ctx) +
                optionalOffset.print(x.offset, ctx) +
                optionalBind.print(x.bind, ctx) +
                optionalTrackingType.print(x.tracking, ctx) +
                optionalUpdateStatsOption.print(x.updateStats, ctx) +
                optionalQueryOption.print(x.options, ctx);
        } finally {
            // Popping in finally keeps the context's depth balanced even when a clause printer
            // throws partway through.
            ctx.popQueryDepth();
        }
    }
}
