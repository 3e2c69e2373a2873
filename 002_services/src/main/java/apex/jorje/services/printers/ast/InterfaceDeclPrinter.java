/*
 * Prints an interface declaration as a header, a member list and a closing brace. The header is
 * assembled in order from the indent, modifiers, the interface keyword, the name, formal type
 * arguments, an optional extends clause and an opening brace line. Members come from the factory's
 * nested printer factory, and the closing brace gets the same indent as the header.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.GroupedList;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.InterfaceDecl;
import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

public class InterfaceDeclPrinter implements Printer<InterfaceDecl> {

    /**
     * Read once from the factory and placed both before the header and before the closing brace.
     */
    private final String indent;
    private final PrinterFactory factory;
    private final Printer<Iterable<Modifier>> modifiersPrinter;
    private final Printer<Optional<GroupedList<Identifier>>> formalTypeArgumentsPrinter;
    private final Printer<Identifier> identifierPrinter;

    public InterfaceDeclPrinter(PrinterFactory factory) {
        this.factory = factory;
        this.indent = factory.indent();
        this.modifiersPrinter = factory.modifiersPrinter();
        this.formalTypeArgumentsPrinter = factory.formalTypeArgumentsPrinter();
        this.identifierPrinter = factory.identifierPrinter();
    }

    @Override
    public String print(InterfaceDecl x, PrintContext ctx) {
        final StringBuilder builder = new StringBuilder(indent);
        builder.append(modifiersPrinter.print(x.modifiers, ctx));
        builder.append("interface");
        builder.append(" ");
        builder.append(identifierPrinter.print(x.name, ctx));
        builder.append(formalTypeArgumentsPrinter.print(x.formalTypeArguments, ctx));
        final Printer<Optional<TypeRef>> optionalSuperClassPrinter = OptionalPrinter.create(
                factory.typeRefPrinter(), "", " extends ", ""
        );
        builder.append(optionalSuperClassPrinter.print(x.superInterface, ctx));
        builder.append(" {\n");
        // Members are separated by a blank line, with nothing before the first and a newline after
        // the last. This follows the separator, predecessor and trailer order that
        // GroupedListPrinter passes to ListPrinter.create.
        final Printer<Iterable<BlockMember>> listMemberPrinter = ListPrinter.create(factory.nestedPrinterFactory().blockMemberPrinter(), "\n\n", "", "\n");
        builder.append(listMemberPrinter.print(x.members.values, ctx));
        builder.append(indent);
        builder.append("}");
        return builder.toString();
    }
}
