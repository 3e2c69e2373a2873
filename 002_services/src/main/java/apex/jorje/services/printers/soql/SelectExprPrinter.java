/*
 * Renders one item of a SELECT list: a CASE expression, a column or function call, or a
 * parenthesized inner query. Each form may be followed by an optional alias. For columns, the item
 * also reports to the context whether either of its two function slots names an aggregate
 * function.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.soql.SelectExpr;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.StandardPrinterFactory;
import apex.jorje.services.printers.ast.OptionalPrinter;

import com.google.common.collect.Sets;

import java.util.Set;

public class SelectExprPrinter implements Printer<SelectExpr> {

    /**
     * Function names are compared against this set after upper-casing, so the check does not
     * depend on case.
     */
    private static final Set<String> AGGREGATE_FUNCTIONS = Sets.newHashSet("AVG", "COUNT", "COUNT_DISTINCT", "MIN", "MAX", "SUM");

    private final StandardPrinterFactory factory;

    public SelectExprPrinter(StandardPrinterFactory factory) {
        this.factory = factory;
    }

    @Override
    public String print(SelectExpr x, final PrintContext ctx) {
        // The alias printer is built once per call and shared by all three cases.
        final Printer<Optional<Identifier>> optionalAlias = OptionalPrinter.create(factory.identifierPrinter(), "", " ", "");

        return x.match(new SelectExpr.MatchBlock<String>() {
            @Override
            public String _case(SelectExpr.SelectCaseExpr x) {
                return factory.caseExprPrinter().print(x.caseExpr, ctx) + optionalAlias.print(x.alias, ctx);
            }

            @Override
            public String _case(SelectExpr.SelectColumnExpr x) {
                // Both function slots are checked separately, and each result is passed to the
                // context whether it is true or false.
                ctx.checkAggregate(isAggregate(x.field.function1));
                ctx.checkAggregate(isAggregate(x.field.function2));

                return factory.fieldPrinter().print(x.field, ctx) + optionalAlias.print(x.alias, ctx);
            }

            @Override
            public String _case(SelectExpr.SelectInnerQuery x) {
                // The inner query recurses into the query printer, which pushes one more depth
                // level for the nested SELECT.
                return "(" + factory.queryPrinter().print(x.query, ctx) + ")" + optionalAlias.print(x.alias, ctx);
            }
        });
    }

    /**
     * Returns false for an absent function. Otherwise it upper-cases the identifier's text and
     * looks it up, so "count" gives "COUNT", which is in the set, and the result is true.
     */
    private boolean isAggregate(Optional<Identifier> function) {
        return function.match(new Optional.MatchBlock<Identifier, Boolean>() {
            @Override
            public Boolean _case(Optional.Some<Identifier> x) {
                return AGGREGATE_FUNCTIONS.contains(x.value.value.toUpperCase());
            }

            @Override
            public Boolean _case(Optional.None<Identifier> x) {
                return Boolean.FALSE;
            }
        });
    }
}
