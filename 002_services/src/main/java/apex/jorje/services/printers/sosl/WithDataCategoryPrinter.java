/*
 * Prints the SOSL WITH DATA CATEGORY clause, joining the categories printed by the factory's
 * data-category printer with AND.
 */
package apex.jorje.services.printers.sosl;

import apex.jorje.data.soql.DataCategory;
import apex.jorje.data.sosl.WithDataCategoryClause;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

public class WithDataCategoryPrinter implements Printer<WithDataCategoryClause> {    
    private final PrinterFactory factory;

    public WithDataCategoryPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    @Override
    public String print(WithDataCategoryClause x, PrintContext ctx) {
        
        // Uses the same list setup as the DATA CATEGORY case of the SOQL WithPrinter, so both
        // clause forms produce matching category text.
        Printer<Iterable<DataCategory>> listDataCategory = ListPrinter.create(factory.dataCategoryPrinter(), " AND ", "", "");
        return "WITH DATA CATEGORY " + listDataCategory.print(x.categories, ctx);
        
    }    
}
