/*
 * Maps each comparison and logical operator node to its fixed source token through an exhaustive
 * match, ignoring the context; the class holds no state.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.BooleanOp;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

public class BooleanOpPrinter implements Printer<BooleanOp> {
    @Override
    public String print(BooleanOp op, PrintContext ctx) {
        return op.match(new BooleanOp.MatchBlock<String>() {
            @Override
            public String _case(BooleanOp.DoubleEqual x) {
                return "==";
            }

            // TripleEqual and NotTripleEqual are variants separate from DoubleEqual and NotEqual,
            // printed as === and !==.
            @Override
            public String _case(BooleanOp.TripleEqual x) {
                return "===";
            }

            @Override
            public String _case(BooleanOp.NotTripleEqual x) {
                return "!==";
            }

            @Override
            public String _case(BooleanOp.NotEqual x) {
                return "!=";
            }

            // AltNotEqual is a second spelling of inequality, printed as <>, so the printed text
            // keeps whichever of <> or != the node holds.
            @Override
            public String _case(BooleanOp.AltNotEqual x) {
                return "<>";
            }

            @Override
            public String _case(BooleanOp.LessThan x) {
                return "<";
            }

            @Override
            public String _case(BooleanOp.GreaterThan x) {
                return ">";
            }

            @Override
            public String _case(BooleanOp.LessThanEqual x) {
                return "<=";
            }

            @Override
            public String _case(BooleanOp.GreaterThanEqual x) {
                return ">=";
            }

            // Logical and/or print doubled symbols; the single & and | tokens belong to
            // BinaryOpPrinter's bitwise cases.
            @Override
            public String _case(BooleanOp.And x) {
                return "&&";
            }

            @Override
            public String _case(BooleanOp.Or x) {
                return "||";
            }
        });
    }
}
