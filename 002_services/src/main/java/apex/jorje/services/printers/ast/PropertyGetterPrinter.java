package apex.jorje.services.printers.ast;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.PropertyGetter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

/**
 * Prints one "get" accessor line at this factory's indent.
 */
public class PropertyGetterPrinter implements Printer<PropertyGetter> {
    private final PrinterFactory astPrinterFactory;
    private final Printer<Optional<Modifier>> optionalModifierPrinter;
    private final String indent;

    public PropertyGetterPrinter(PrinterFactory astPrinterFactory) {
        this.astPrinterFactory = astPrinterFactory;
        this.optionalModifierPrinter = OptionalPrinter.create(astPrinterFactory.modifierPrinter(), "", "", " ");
        this.indent = astPrinterFactory.indent();
    }

    @Override
    public String print(PropertyGetter x, PrintContext ctx) {
        // A modifier, when present, is followed by one space. The body printer adds ";\n" or a
        // block, then another newline follows, so a bodiless getter prints "get ;" and two
        // newlines.
        return indent + optionalModifierPrinter.print(x.modifier, ctx) + "get " +
                astPrinterFactory.optionalNestedStmntPrinter().print(x.stmnt, ctx) + "\n";
    }
}
