/*
 * Prints a GROUP BY clause. An optional ROLLUP or CUBE wrapper is applied around the
 * comma-separated field list, followed by an optional HAVING clause. The grouping expressions are
 * reduced to their fields before printing, and the context is told about aggregation before
 * anything is printed.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.Optional;
import apex.jorje.data.soql.Field;
import apex.jorje.data.soql.GroupByClause;
import apex.jorje.data.soql.GroupByExpr;
import apex.jorje.data.soql.GroupByType;
import apex.jorje.data.soql.HavingClause;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;
import apex.jorje.services.printers.ast.OptionalPrinter;

import com.google.common.base.Function;
import com.google.common.collect.Lists;

public class GroupByPrinter implements Printer<GroupByClause> {
    /**
     * Pulls out only the field, because nothing else of a grouping expression is printed.
     */
    private static final Function<GroupByExpr, Field> FIELD_FUNCTION = new Function<GroupByExpr, Field>() {
        @Override
        public Field apply(GroupByExpr input) {
            return input.field;
        }
    };

    private final PrinterFactory factory;

    public GroupByPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    @Override
    public String print(final GroupByClause x, final PrintContext ctx) {
        // Picks a format template: ROLLUP(%s), CUBE(%s), or a bare %s when there is no grouping
        // type.
        String typeTemplate = x.type.match(new Optional.MatchBlock<GroupByType, String>() {
            @Override
            public String _case(Optional.Some<GroupByType> x) {
                return x.value.match(new GroupByType.MatchBlock<String>() {
                    @Override
                    public String _case(GroupByType.GroupByRollUp o) { return "ROLLUP(%s)"; }

                    @Override
                    public String _case(GroupByType.GroupByCube o) { return "CUBE(%s)"; }
                });
            }

            @Override
            public String _case(Optional.None<GroupByType> x) { return "%s"; }
        });
        Printer<Optional<HavingClause>> optionalHaving = OptionalPrinter.create(factory.havingPrinter(), "", " ", "");
        Printer<Iterable<Field>> listFieldPrinter = ListPrinter.create(factory.fieldPrinter(), ", ", "", "");
        // This runs before the fields and HAVING clause are printed, so those nested prints see
        // the context after the aggregate check.
        ctx.checkAggregate(true);
        // Lists.transform gives a lazy view, so each field is pulled out as the list printer
        // reaches it. With ROLLUP over a and b and a HAVING clause, the result is "GROUP BY
        // ROLLUP(a, b) HAVING ...".
        return "GROUP BY " + String.format(typeTemplate, listFieldPrinter.print(Lists.transform(x.exprs, FIELD_FUNCTION), ctx)) + optionalHaving.print(x.having, ctx);
    }
}
