/*
 * Turns each kind of literal node into its source text by matching on the node's variant, with one
 * case per literal kind. The print context is passed in but never read. Numbers keep a suffix that
 * marks their kind, and string text is placed between single quotes.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.Literal;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

public class LiteralPrinter implements Printer<Literal> {
    @Override
    public String print(Literal x, final PrintContext ctx) {
        return x.match(new Literal.MatchBlock<String>() {
            @Override
            public String _case(Literal.StringLiteral x) {
                // The stored text is wrapped in single quotes with nothing added inside them.
                return "'" + x.literal + "'";
            }

            @Override
            public String _case(Literal.IntegerLiteral x) {
                return x.literal.toString();
            }

            @Override
            public String _case(Literal.LongLiteral x) {
                return x.literal + "L";
            }

            @Override
            public String _case(Literal.DoubleLiteral x) {
                // BigDecimal.valueOf works from the double's shortest decimal form, and
                // toPlainString keeps the output free of exponent notation: 1.5E-7 becomes
                // "0.00000015D".
                return java.math.BigDecimal.valueOf(x.literal).toPlainString() + "D";
            }

            @Override
            public String _case(Literal.DecimalLiteral x) {
                // Decimal literals get no suffix, so only Double values are marked with "D".
                return x.literal.toPlainString();
            }

            @Override
            public String _case(Literal.NullLiteral x) {
                return "null";
            }

            @Override
            public String _case(Literal.TrueLiteral x) {
                return "true";
            }

            @Override
            public String _case(Literal.FalseLiteral x) {
                return "false";
            }
        });
    }
}
