/*
 * Prints a method parameter as its modifiers, its type, a space and its name, using printers
 * supplied by the caller.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.FormalParameter;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

public class FormalParameterPrinter implements Printer<FormalParameter> {

    private final Printer<Iterable<Modifier>> modifiersPrinter;
    private final Printer<TypeRef> typeRefPrinter;
    private final Printer<Identifier> identifierPrinter;

    public FormalParameterPrinter(Printer<Iterable<Modifier>> modifiersPrinter, Printer<TypeRef> typeRefPrinter, Printer<Identifier> identifierPrinter) {
        this.typeRefPrinter = typeRefPrinter;
        this.modifiersPrinter = modifiersPrinter;
        this.identifierPrinter = identifierPrinter;
    }


    @Override
    public String print(FormalParameter x, PrintContext ctx) {
        // No separator is inserted between the modifiers and the type here, so any space after the
        // modifiers has to come from the modifiers printer's own output.
        return modifiersPrinter.print(x.modifiers, ctx) + typeRefPrinter.print(x.type, ctx) + " " + identifierPrinter.print(x.name, ctx);
    }
}
