/*
 * Prints an enum declaration: indent, modifiers, the enum keyword, the name, then the constants
 * one per line inside braces. Each constant gets the nested factory's indent, and the constants
 * are joined with a comma and newline.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.EnumDecl;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.Modifier;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

public class EnumDeclPrinter implements Printer<EnumDecl> {

    private final PrinterFactory factory;

    private final Printer<Iterable<Modifier>> modifiersPrinter;
    private final Printer<Identifier> identifierPrinter;

    public EnumDeclPrinter(PrinterFactory factory) {
        this.factory = factory;
        this.modifiersPrinter = factory.modifiersPrinter();
        this.identifierPrinter = factory.identifierPrinter();
    }

    @Override
    public String print(final EnumDecl x, final PrintContext ctx) {
        final StringBuilder builder = new StringBuilder(factory.indent());
        builder.append(modifiersPrinter.print(x.modifiers, ctx));
        builder.append("enum ");
        builder.append(identifierPrinter.print(x.name, ctx));
        builder.append(" {\n");

        // Lists.transform returns a lazy view, so the function runs while Joiner iterates;
        // constants A and B become the nested indent plus A, a comma and newline, then the nested
        // indent plus B.
        String enums = Joiner.on(",\n").join(Lists.transform(x.members.values, new Function<Identifier, String>() {
            @Override
            public String apply(Identifier identifier) {
                return factory.nestedPrinterFactory().indent() + factory.identifierPrinter().print(identifier, ctx);
            }
        }));
        // A newline is added only when there are constants, so an empty enum prints its braces on
        // consecutive lines.
        builder.append(enums).append(enums.isEmpty() ? "" : "\n");

        builder.append(factory.indent());
        builder.append("}");
        return builder.toString();
    }
}
