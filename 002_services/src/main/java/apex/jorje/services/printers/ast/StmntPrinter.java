/*
 * Turns an Apex statement node back into source text by matching on its kind and building one
 * string for that case. Each case starts with the indentation string taken from the factory at
 * construction, then passes sub-parts to printers from the factory: expressions, nested bodies,
 * if/else, catch and finally blocks, for controls, switch cases and variable declarations.
 * Optional and repeated parts go through small OptionalPrinter and ListPrinter wrappers built on
 * each call, which add the keywords and separators between pieces. The same PrintContext is passed
 * down to every nested call.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.Case;
import apex.jorje.data.ast.CatchBlock;
import apex.jorje.data.ast.ElseBlock;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.FinallyBlock;
import apex.jorje.data.ast.IfBlock;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

public class StmntPrinter implements Printer<Stmnt> {
  /**
   * Read once when the printer is built; the field is final, so every statement this instance
   * prints uses that same string.
   */
  private final String indent;
  private final PrinterFactory factory;

  public StmntPrinter(PrinterFactory factory) {
    this.indent = factory.indent();
    this.factory = factory;
  }

  @Override
  public String print(final Stmnt x, final PrintContext ctx) {
    // The match calls exactly one _case below, chosen by the statement's concrete subtype, and
    // returns that case's string.
    return x.match(new Stmnt.MatchBlock<String>() {

      @Override
      public String _case(Stmnt.BlockStmnt x) {
        // The block is wrapped in Some because the nested-statement printer takes an optional
        // statement; the while and for cases pass their own optional body straight through.
        return indent + factory.optionalNestedStmntPrinter().print(Optional._Some(x), ctx);
      }

      @Override
      public String _case(Stmnt.ExpressionStmnt x) {
        return indent + factory.exprPrinter().print(x.expr, ctx) + ";";
      }

      @Override
      public String _case(Stmnt.ReturnStmnt x) {
        // With no return value the optional prints nothing, giving "return;"; with one it adds a
        // space first, giving "return x;".
        Printer<Optional<Expr>> optionalExpr = OptionalPrinter
          .create(factory.exprPrinter(), "", " ", "");

        return indent + "return" + optionalExpr.print(x.expr, ctx) + ";";
      }

      @Override
      public String _case(Stmnt.ThrowStmnt x) {
        return indent + "throw " + factory.exprPrinter().print(x.expr, ctx) + ";";
      }

      @Override
      public String _case(Stmnt.BreakStmnt x) {
        return indent + "break;";
      }

      @Override
      public String _case(Stmnt.ContinueStmnt x) {
        return indent + "continue;";
      }

      @Override
      public String _case(Stmnt.DmlInsertStmnt x) {
        return indent + "insert " + factory.exprPrinter().print(x.expr, ctx) + ";";
      }

      @Override
      public String _case(Stmnt.DmlUpdateStmnt x) {
        return indent + "update " + factory.exprPrinter().print(x.expr, ctx) + ";";
      }

      @Override
      public String _case(Stmnt.DmlUpsertStmnt x) {
        // The field identifier, when present, follows the expression after one space.
        Printer<Optional<FieldIdentifier>> optionalExpr = OptionalPrinter
          .create(factory.fieldIdentifierPrinter(), "", " ", "");

        return indent + "upsert " + factory.exprPrinter().print(x.expr, ctx) +
          optionalExpr.print(x.id, ctx) + ";";
      }

      @Override
      public String _case(Stmnt.DmlDeleteStmnt x) {
        return indent + "delete " + factory.exprPrinter().print(x.expr, ctx) + ";";
      }

      @Override
      public String _case(Stmnt.DmlUndeleteStmnt x) {
        return indent + "undelete " + factory.exprPrinter().print(x.expr, ctx) + ";";
      }

      @Override
      public String _case(Stmnt.DmlMergeStmnt x) {
        // The two merge operands are printed in order with one space between them, then the
        // semicolon.
        return indent + "merge " + factory.exprPrinter().print(x.expr1, ctx) +
          " " + factory.exprPrinter().print(x.expr2, ctx) + ";";
      }

      @Override
      public String _case(Stmnt.WhileLoop x) {
        return indent + "while(" + factory.exprPrinter().print(x.condition, ctx) + ") " +
          factory.optionalNestedStmntPrinter().print(x.stmnt, ctx);
      }

      @Override
      public String _case(Stmnt.DoLoop x) {
        // Recurses through this printer rather than the nested-statement printer; the statement ends
        // with a semicolon after the closing parenthesis.
        return indent + "do\n" + print(x.stmnt, ctx) + "while(" +
          factory.exprPrinter().print(x.condition, ctx) + ");";
      }

      @Override
      public String _case(Stmnt.IfElseBlock x) {
        // The first if block gets the lead "if " and each later one is preceded by "else if ", so
        // blocks a and b print as "if a" then "else if b".
        Printer<Iterable<IfBlock>> ifBlockListPrinter =
          ListPrinter.create(factory.ifBlockPrinter(), "else if ", "if ", "");

        // An else block is printed as its own printer renders it when present, and adds nothing
        // when absent.
        Printer<Optional<ElseBlock>> optionalElseBlock =
          OptionalPrinter.create(factory.elseBlockPrinter(), "", "", "");

        return indent + ifBlockListPrinter.print(x.ifBlocks, ctx) +
          optionalElseBlock.print(x.elseBlock, ctx);
      }

      @Override
      public String _case(Stmnt.RunAsBlock x) {
        // The parameter values are printed by the expression list printer; the body is always
        // present, so it is wrapped in Some.
        return indent + "system.runas(" +
          factory.exprListPrinter().print(x.inputParameters.values, ctx) + ")" +
          factory.optionalNestedStmntPrinter().print(Optional._Some(x.stmnt), ctx);
      }

      @Override
      public String _case(Stmnt.TryCatchFinallyBlock x) {
        Printer<Iterable<CatchBlock>> catchBlockListPrinter =
          ListPrinter.create(factory.catchBlockPrinter(), "catch ", "catch ", "");

        Printer<Optional<FinallyBlock>> optionalFinallyBlock =
          OptionalPrinter.create(factory.finallyBlockPrinter(), "", "", "");

        return indent + "try " +
          factory.optionalNestedStmntPrinter().print(Optional._Some(x.tryBlock), ctx) +
          catchBlockListPrinter.print(x.catchBlocks, ctx) +
          optionalFinallyBlock.print(x.finallyBlock, ctx);
      }

      @Override
      public String _case(Stmnt.VariableDeclStmnt x) {
        // No indent is added here because VariableDeclsPrinter puts factory.indent() in front
        // itself.
        return factory.variableDeclsPrinter().print(x.variableDecls, ctx);
      }

      @Override
      public String _case(Stmnt.ForLoop x) {
        return indent + "for (" +
          factory.forControlPrinter().print(x.forControl, ctx) + ") " +
          factory.optionalNestedStmntPrinter().print(x.stmnt, ctx);
      }

      @Override
      public String _case(Stmnt.SwitchStatement x) {
        // Cases are joined by newlines and placed between "{\n" and the closing brace.
        Printer<Iterable<Case>> caseListPrinter =
          ListPrinter.create(factory.casePrinter(), "\n", "", "");

        return indent + "switch on " + factory.exprPrinter().print(x.expr, ctx) + " {\n" + caseListPrinter.print(x.cases, ctx) + "}";
      }
    });
  }
}
