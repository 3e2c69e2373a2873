/*
 * Prints every Java reference as the fixed text java:, whatever it contains.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.JavaRef;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

public class JavaRefPrinter implements Printer<JavaRef> {

    @Override
    public String print(JavaRef x, PrintContext ctx) {
        return "java:";
    }
}
