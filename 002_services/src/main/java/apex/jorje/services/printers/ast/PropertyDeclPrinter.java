package apex.jorje.services.printers.ast;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.PropertyDecl;
import apex.jorje.data.ast.PropertyGetter;
import apex.jorje.data.ast.PropertySetter;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

/**
 * Prints a property declaration as a header line, an accessor block and a closing brace. The
 * header holds the indent, the modifiers, the type, the name and an opening brace. The accessor
 * block holds the getter and then the setter, each printed by the nested factory's printers so
 * that they sit one level deeper. The closing brace goes at the declaration's own indent. The
 * modifier, type and identifier printers and the indent are cached at construction.
 */
public class PropertyDeclPrinter implements Printer<PropertyDecl> {
    private final PrinterFactory factory;
    private final Printer<Iterable<Modifier>> modifiersPrinter;
    private final String indent;
    private final Printer<TypeRef> typeRefPrinter;
    private final Printer<Identifier> identifierPrinter;

    public PropertyDeclPrinter(PrinterFactory factory) {
        this.factory = factory;
        this.modifiersPrinter = factory.modifiersPrinter();
        this.indent = factory.indent();
        this.typeRefPrinter = factory.typeRefPrinter();
        this.identifierPrinter = factory.identifierPrinter();
    }

    @Override
    public java.lang.String print(PropertyDecl x, PrintContext ctx) {
        // These printers come from the nested factory, so accessor lines carry the deeper indent.
        // An absent accessor contributes an empty string, with no blank line left in its place.
        Printer<Optional<PropertyGetter>> optionalGetterPrinter = OptionalPrinter.create(factory.nestedPrinterFactory().propertyGetterPrinter(), "", "", "");
        Printer<Optional<PropertySetter>> optionalSetterPrinter = OptionalPrinter.create(factory.nestedPrinterFactory().propertySetterPrinter(), "", "", "");
        return new StringBuilder()
                .append(indent)
                .append(modifiersPrinter.print(x.modifiers, ctx))
                .append(typeRefPrinter.print(x.type, ctx))
                .append(" ")
                .append(identifierPrinter.print(x.name, ctx))
                .append(" ")
                .append("{\n")
                .append(optionalGetterPrinter.print(x.getter, ctx))
                .append(optionalSetterPrinter.print(x.setter, ctx))
                .append(indent)
                .append("}")
                .toString();
    }
}
