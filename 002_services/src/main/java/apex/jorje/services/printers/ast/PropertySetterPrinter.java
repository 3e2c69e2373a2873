package apex.jorje.services.printers.ast;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.PropertySetter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

/**
 * Prints one "set" accessor line at this factory's indent.
 */
public class PropertySetterPrinter implements Printer<PropertySetter> {
    private final PrinterFactory astPrinterFactory;
    private final Printer<Optional<Modifier>> optionalModifierPrinter;
    private final String indent;

    public PropertySetterPrinter(PrinterFactory astPrinterFactory) {
        this.astPrinterFactory = astPrinterFactory;
        this.optionalModifierPrinter = OptionalPrinter.create(astPrinterFactory.modifierPrinter(), "", "", " ");
        this.indent = astPrinterFactory.indent();
    }

    @Override
    public String print(PropertySetter x, PrintContext ctx) {
        // A modifier, when present, is followed by one space. The body printer adds ";\n" or a
        // block, then another newline follows, so a bodiless setter prints "set ;" and two
        // newlines.
        return indent + optionalModifierPrinter.print(x.modifier, ctx) + "set " +
                astPrinterFactory.optionalNestedStmntPrinter().print(x.stmnt, ctx) + "\n";
    }
}
