/*
 * A Printer that returns the string unchanged and ignores the context.
 */
package apex.jorje.services.printers;

public class StringPrinter implements Printer<String> {
    @Override
    public String print(String ast, PrintContext ctx) {
        return ast;
    }
}
