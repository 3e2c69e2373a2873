/*
 * Prints one declared variable as its name, followed by " = " and the expression when an
 * initializer is present, so x with 5 becomes "x = 5" and a bare x stays "x".
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

public class VariableDeclPrinter implements Printer<VariableDecl> {
  private final PrinterFactory factory;

  public VariableDeclPrinter(PrinterFactory factory) {
    this.factory = factory;
  }

  public String print(VariableDecl x, PrintContext ctx) {
    Printer<Optional<Expr>> optionalAssignment = OptionalPrinter
      .create(factory.exprPrinter(), "", " = ", "");

    return factory.identifierPrinter().print(x.name, ctx) +
      optionalAssignment.print(x.assignment, ctx);
  }
}
