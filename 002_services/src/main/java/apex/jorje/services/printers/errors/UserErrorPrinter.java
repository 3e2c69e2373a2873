/*
 * Dispatches a user error to the lexical or syntax error printer, depending on its variant, and
 * passes the same print context through unchanged.
 */
package apex.jorje.services.printers.errors;

import apex.jorje.data.errors.UserError;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

public class UserErrorPrinter implements Printer<UserError> {
    /**
     * Supplies the lexical and syntax error printers, which are fetched again on each print call.
     */
    private final PrinterFactory factory;

    public UserErrorPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    @Override
    public String print(final UserError x, final PrintContext ctx) {
        // Each of the two variants unwraps its inner error and hands it on.
        return x.match(new UserError.MatchBlock<String>() {
            @Override
            public String _case(UserError.Lexical x) {
                return factory.lexicalErrorPrinter().print(x.error, ctx);
            }

            @Override
            public String _case(UserError.Syntax x) {
                return factory.syntaxErrorPrinter().print(x.error, ctx);
            }
        });
    }
}
