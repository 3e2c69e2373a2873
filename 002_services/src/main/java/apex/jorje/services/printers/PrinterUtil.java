/*
 * Holds one shared printer factory with tab indentation and a static helper that prints a TypeRef.
 * getFactory(n) derives a factory n levels deeper.
 */
package apex.jorje.services.printers;

import apex.jorje.data.ast.TypeRef;

public class PrinterUtil {

    /**
     * Created when the class loads. get() and print(TypeRef) both use this instance.
     */
    private static final PrinterUtil INSTANCE = new PrinterUtil("\t");

    private final PrinterFactory factory;

    public PrinterUtil(String indent) {
        // The factory starts at indent level 0.
        factory = new StandardPrinterFactory(0, indent);
    }

    public static String print(TypeRef ref) {
        // Uses a fresh PrintContext for each call.
        return INSTANCE.getFactory().typeRefPrinter().print(ref, new PrintContext());
    }

    public static PrinterUtil get() {
        return INSTANCE;
    }

    public PrinterFactory getFactory() {
        return factory;
    }

    public PrinterFactory getFactory(int indentLevel) {
        PrinterFactory result = factory;
        // Loops indentLevel times. Zero or a negative level returns the root factory unchanged,
        // and getFactory(2) nests twice.
        while (indentLevel-- > 0) {
            result = result.nestedPrinterFactory();
        }
        return result;
    }
}
