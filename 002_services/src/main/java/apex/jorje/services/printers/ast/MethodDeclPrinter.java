package apex.jorje.services.printers.ast;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.MethodDecl;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

/**
 * Prints a method declaration as one line of header text followed by its body. The parts, in
 * order, are the indent, the modifiers, the optional return type, the name, the parameters in
 * parentheses, and the body. Each part comes from a printer supplied by the shared factory.
 */
public class MethodDeclPrinter implements Printer<MethodDecl> {
    private final PrinterFactory factory;

    public MethodDeclPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    @Override
    public String print(MethodDecl x, final PrintContext ctx) {
        // With an empty "absent" text and a trailing space, a present type prints as "Integer "
        // before the name, while an absent one adds nothing.
        Printer<Optional<TypeRef>> optionalTypeRefPrinter = OptionalPrinter.create(factory.typeRefPrinter(), "", "", " ");
        return factory.indent()
                + factory.modifiersPrinter().print(x.modifiers, ctx)
                + optionalTypeRefPrinter.print(x.type, ctx)
                + factory.identifierPrinter().print(x.name, ctx)
                + "("
                + factory.formalParametersPrinter().print(x.formalParameters.values, ctx)
                + ")"
                + factory.optionalNestedStmntPrinter().print(x.stmnt, ctx);
    }
}
