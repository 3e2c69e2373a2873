/*
 * Turns a SOQL WHERE expression tree back into query text by matching on its variant and joining
 * the text of each part with single spaces. Fields, operators, literals and nested queries are
 * printed by printers taken from the shared factory. Compound and NOT expressions call back into
 * the factory's where-expression printer, so nesting of any depth is handled by recursion. The
 * same PrintContext is passed down unchanged to every sub-printer.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.QueryExpr;
import apex.jorje.data.soql.WhereCalcOp;
import apex.jorje.data.soql.WhereCompoundOp;
import apex.jorje.data.soql.WhereExpr;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

public class WhereExprPrinter implements Printer<WhereExpr> {

    /**
     * Source of every sub-printer, including the where-expression printer used for recursion; it
     * is set once in the constructor and never replaced.
     */
    private final PrinterFactory factory;

    public WhereExprPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    @Override
    public String print(WhereExpr x, final PrintContext ctx) {
        return x.match(new WhereExpr.MatchBlock<String>() {
            @Override
            public String _case(WhereExpr.WhereCalcExpr x) {
                // Maps the arithmetic operator to its symbol, so a plus between field1 and field2
                // prints as field1 + field2, followed by the comparison operator and the
                // right-hand expression.
                String calc = x.calc.match(new WhereCalcOp.MatchBlock<String>() {
                    @Override
                    public String _case(WhereCalcOp.WhereCalcPlus x) {
                        return "+";
                    }

                    @Override
                    public String _case(WhereCalcOp.WhereCalcMinus x) {
                        return "-";
                    }
                });

                return factory.fieldIdentifierPrinter().print(x.field1, ctx) + " " + calc + " " + factory.fieldIdentifierPrinter().print(x.field2, ctx) + " " + factory.queryOpPrinter().print(x.op, ctx) + " " + factory.queryExprPrinter().print(x.expr, ctx);
            }

            @Override
            public String _case(WhereExpr.WhereDistanceExpr x) {
                return factory.distanceFunctionExprPrinter().print(x.distance, ctx) + " " + factory.queryOpPrinter().print(x.op, ctx) + " " + factory.queryLiteralPrinter().print(x.literal, ctx);
            }

            @Override
            public String _case(WhereExpr.WhereOpExpr x) {
                return factory.fieldPrinter().print(x.field, ctx) + " " + factory.queryOpPrinter().print(x.op, ctx) + " " + factory.queryExprPrinter().print(x.expr, ctx);
            }

            @Override
            public String _case(WhereExpr.WhereOpExprs x) {
                // Several right-hand expressions go to a list printer with ', ' and '(' and ')' as
                // arguments, while the single-expression case above prints its one expression with
                // no list wrapping.
                Printer<Iterable<QueryExpr>> listQueryExpr = ListPrinter.create(factory.queryExprPrinter(), ", ", "(", ")");
                return factory.fieldPrinter().print(x.field, ctx) + " " + factory.queryOpPrinter().print(x.op, ctx) + " " + (listQueryExpr.print(x.expr, ctx));
            }

            @Override
            public String _case(WhereExpr.WhereInnerExpr x) {
                // The nested query's text is wrapped in parentheses here rather than by the query
                // printer.
                return factory.fieldPrinter().print(x.field, ctx) + " " + factory.queryOpPrinter().print(x.op, ctx) + " (" + factory.queryPrinter().print(x.inner, ctx) + ")";
            }

            @Override
            public String _case(WhereExpr.WhereCompoundExpr x) {
                // The separator carries its own surrounding spaces, so the list printer needs no
                // extra padding between items.
                String separator = x.op.match(new WhereCompoundOp.MatchBlock<String>() {
                    @Override
                    public String _case(WhereCompoundOp.QueryAnd op) {
                        return " AND ";
                    }

                    @Override
                    public String _case(WhereCompoundOp.QueryOr op) {
                        return " OR ";
                    }
                });

                Printer<Iterable<WhereExpr>> listWhereExpr = ListPrinter.create(factory.whereExprPrinter(), separator, "(", ")");
                return listWhereExpr.print(x.expr, ctx);
            }

            @Override
            public String _case(WhereExpr.WhereUnaryExpr x) {
                // Parentheses around the whole NOT form keep the negation tied to its operand
                // alone when this text sits inside an AND or OR list.
                return "(NOT " + factory.whereExprPrinter().print(x.expr, ctx) + ")";
            }
        });
    }
}
