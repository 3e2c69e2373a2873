/*
 * Prints a data category condition as the type, one of four operator keywords, and a parenthesized
 * category list. The categories are sorted by their printed text, compared with String.compareTo,
 * so the same categories give the same output in any input order. Sorting compares printed forms
 * under a separate empty context and then prints the sorted copy under the caller's context.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.DataCategory;
import apex.jorje.data.soql.DataCategoryOperator;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import com.google.common.collect.Ordering;

public class DataCategoryPrinter implements Printer<DataCategory> {
    private final PrinterFactory factory;

    public DataCategoryPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    @Override
    public String print(DataCategory x, PrintContext ctx) {
        // Categories are wrapped in parentheses and separated by a comma and a space.
        Printer<Iterable<FieldIdentifier>> listFieldIdentifier = ListPrinter.create(factory.fieldIdentifierPrinter(), ", ", "(", ")");
        // Maps each operator variant to its keyword; a new operator variant needs a case here.
        String op = x.op.match(new DataCategoryOperator.MatchBlock<String>() {
            @Override
            public String _case(DataCategoryOperator.DataCategoryAt x) { return "AT"; }

            @Override
            public String _case(DataCategoryOperator.DataCategoryAbove x) { return "ABOVE"; }

            @Override
            public String _case(DataCategoryOperator.DataCategoryBelow x) { return "BELOW"; }

            @Override
            public String _case(DataCategoryOperator.DataCategoryAboveOrBelow x) { return "ABOVE_OR_BELOW"; }
        });
        // Sort the categories by their printed form so the output order is fixed.
        final PrintContext emptyContext = new PrintContext();
        // The comparator prints both sides under emptyContext instead of ctx, so the sort's extra
        // printing stays separate from the caller's context.
        Ordering<FieldIdentifier> ordering = new Ordering<FieldIdentifier>(){
            @Override
            public int compare(FieldIdentifier left, FieldIdentifier right) {
                return factory.fieldIdentifierPrinter().print(left, emptyContext)
                              .compareTo(factory.fieldIdentifierPrinter().print(right, emptyContext));
            }
        };

        // sortedCopy returns a new sorted list and leaves x.categories in its order. Since field
        // identifiers print in lowercase, categories Usa and europe under type Geo with ABOVE give
        // "geo ABOVE (europe, usa)".
        return factory.fieldIdentifierPrinter().print(x.type, ctx) + " " + op + " " +
               listFieldIdentifier.print(ordering.sortedCopy(x.categories), ctx);
    }
}
