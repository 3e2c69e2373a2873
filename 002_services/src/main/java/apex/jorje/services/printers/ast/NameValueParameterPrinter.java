package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.NameValueParameter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

/**
 * Prints a name-value pair as the raw name, " = ", and the value expression. The expression
 * printer is fetched from the factory on each call.
 */
public class NameValueParameterPrinter implements Printer<NameValueParameter> {
    private final PrinterFactory factory;

    public NameValueParameterPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    @Override
    public String print(NameValueParameter x, PrintContext ctx) {
        // The name is taken from its value field directly rather than through the identifier
        // printer.
        return x.name.value + " = " + factory.exprPrinter().print(x.value, ctx);
    }
}
