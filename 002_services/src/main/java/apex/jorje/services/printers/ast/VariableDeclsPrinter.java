/*
 * Prints a whole declaration statement: the factory's indent, the modifiers, the type, a space,
 * then the comma-separated variables and a closing semicolon.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

public class VariableDeclsPrinter implements Printer<VariableDecls> {
  private final Printer<Iterable<Modifier>> modifiersPrinter;
  private final Printer<TypeRef> typeRefPrinter;
  private final PrinterFactory factory;

  public VariableDeclsPrinter(PrinterFactory factory) {
    this.factory = factory;
    // The modifier and type printers are fetched once here, while the single-variable printer is
    // fetched from the factory on each call.
    this.modifiersPrinter = factory.modifiersPrinter();
    this.typeRefPrinter = factory.typeRefPrinter();
  }

  public String print(VariableDecls x, PrintContext ctx) {
    Printer<Iterable<VariableDecl>> variableDeclListPrinter =
      ListPrinter.create(factory.variableDeclPrinter(), ", ", "", "");

    // For a type Integer with variables a = 1 and b, the part after the modifiers reads "Integer a
    // = 1, b;".
    return factory.indent() +
      modifiersPrinter.print(x.modifiers, ctx) +
      typeRefPrinter.print(x.type, ctx) + " " +
      variableDeclListPrinter.print(x.decls, ctx) + ";";
  }
}
