/*
 * Rebuilds a class declaration as source text in this order: indent, modifiers, the class keyword
 * and name, type parameters, an optional extends clause, an implements list, then the members in
 * braces. Header printers are cached from the factory at construction. Members use the nested
 * factory's block-member printer, the same pairing other printers use for bodies inside braces.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.ClassDecl;
import apex.jorje.data.ast.GroupedList;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

public class ClassDeclPrinter implements Printer<ClassDecl> {

    /**
     * The indent for this level, read once; it starts the header and precedes the closing brace so
     * the two line up.
     */
    private final String indent;
    private final PrinterFactory factory;

    private final Printer<Iterable<Modifier>> modifiersPrinter;
    private final Printer<Optional<GroupedList<Identifier>>> formalTypeArgumentsPrinter;
    private final Printer<Identifier> identifierPrinter;

    public ClassDeclPrinter(PrinterFactory factory) {
        this.factory = factory;
        this.indent = factory.indent();
        this.modifiersPrinter = factory.modifiersPrinter();
        this.formalTypeArgumentsPrinter = factory.formalTypeArgumentsPrinter();
        this.identifierPrinter = factory.identifierPrinter();
    }

    @Override
    public String print(ClassDecl x, PrintContext ctx) {
        final StringBuilder builder = new StringBuilder(indent);

        builder.append(modifiersPrinter.print(x.modifiers, ctx));
        builder.append("class");
        builder.append(" ");
        builder.append(identifierPrinter.print(x.name, ctx));
        builder.append(formalTypeArgumentsPrinter.print(x.formalTypeArguments, ctx));

        // The superclass text is preceded by " extends ", giving for example " extends Base" right
        // after the name and type parameters.
        final Printer<Optional<TypeRef>> optionalSuperClassPrinter = OptionalPrinter.create(factory.typeRefPrinter(), "", " extends ", "");
        builder.append(optionalSuperClassPrinter.print(x.superClass, ctx));

        final Printer<Iterable<TypeRef>> listInterfacePrinter =
                ListPrinter.create(factory.typeRefPrinter(), ", ", " implements ", "");
        builder.append(listInterfacePrinter.print(x.interfaces, ctx));

        builder.append(" {\n");

        // Members are separated by a blank line, and the list ends with a newline so the closing
        // indent and brace start on their own line; members a and b read a, two newlines, b,
        // newline.
        final Printer<Iterable<BlockMember>> listMemberPrinter =
                ListPrinter.create(factory.nestedPrinterFactory().blockMemberPrinter(), "\n\n", "", "\n");
        builder.append(listMemberPrinter.print(x.members.values, ctx));

        builder.append(indent);
        builder.append("}");

        return builder.toString();
    }
}
