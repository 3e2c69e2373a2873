/*
 * Prints a SOQL WITH clause by putting WITH before either a name = value pair or a DATA CATEGORY
 * list, with names, values and categories printed by sub-printers from the factory.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.DataCategory;
import apex.jorje.data.soql.WithClause;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

public class WithPrinter implements Printer<WithClause> {

    private final PrinterFactory factory;

    public WithPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    @Override
    public String print(WithClause x, final PrintContext ctx) {
        // The match block returns Object, and string concatenation turns the result into text;
        // both cases return a String.
        return "WITH " + x.match(new WithClause.MatchBlock<Object>() {
            public Object _case(WithClause.WithValue x) {
                return factory.fieldIdentifierPrinter().print(x.name, ctx) + " = " + factory.queryExprPrinter().print(x.expr, ctx);
            }

            public Object _case(WithClause.WithDataCategories x) {
                // Categories are given ' AND ' as the separator and empty strings in the two
                // wrapping positions.
                Printer<Iterable<DataCategory>> listDataCategory = ListPrinter.create(factory.dataCategoryPrinter(), " AND ", "", "");

                return "DATA CATEGORY " + listDataCategory.print(x.categories, ctx);
            }
        }
        );
    }
}
