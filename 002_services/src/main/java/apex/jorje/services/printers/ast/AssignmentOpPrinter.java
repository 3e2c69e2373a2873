/*
 * Turns an assignment operator into its source token: plain assignment prints '=', and a compound
 * assignment reuses the injected binary-operator printer and appends '='.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.AssignmentOp;
import apex.jorje.data.ast.BinaryOp;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

public class AssignmentOpPrinter implements Printer<AssignmentOp> {

    private final Printer<BinaryOp> binaryOpPrinter;

    public AssignmentOpPrinter(Printer<BinaryOp> binaryOpPrinter) {
        this.binaryOpPrinter = binaryOpPrinter;
    }

    @Override
    public String print(final AssignmentOp op, final PrintContext ctx) {
        return op.match(new AssignmentOp.MatchBlock<String>() {
            @Override
            public String _case(AssignmentOp.Equals x) {
                return "=";
            }

            @Override
            public String _case(AssignmentOp.OpEquals x) {
                // An OpEquals wrapping Addition yields "+" then "=", giving "+="; an unsigned
                // right shift gives ">>>=".
                return binaryOpPrinter.print(x.op, ctx) + "=";
            }
        });
    }
}
