/*
 * Prints the trailing query option, FOR UPDATE or ALL ROWS. Printing FOR UPDATE also records the
 * lock on the shared context.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.QueryOption;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

public class QueryOptionPrinter implements Printer<QueryOption> {
    @Override
    public String print(QueryOption x, final PrintContext ctx) {
        return x.match(new QueryOption.MatchBlock<String>() {
            @Override
            public String _case(QueryOption.LockRows x) {
                // This flag is set as a side effect of printing, so it is only recorded if this
                // option is actually rendered.
                ctx.setForUpdate(true);
                return "FOR UPDATE";
            }

            @Override
            public String _case(QueryOption.IncludeDeleted x) {
                return "ALL ROWS";
            }
        });
    }
}
