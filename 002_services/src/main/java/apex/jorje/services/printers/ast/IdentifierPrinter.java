/*
 * Prints an identifier as its stored text unchanged and ignores the print context.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.Identifier;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

public class IdentifierPrinter implements Printer<Identifier> {

    @Override
    public String print(Identifier x, PrintContext ctx) {
        return x.value;
    }
}
