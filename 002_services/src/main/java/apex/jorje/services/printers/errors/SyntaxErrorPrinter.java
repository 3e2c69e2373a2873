/*
 * Turns each syntax error variant into a localized message by matching on the variant and looking
 * up its label. Some variants carry a message or a token that becomes a label argument. The others
 * are fixed messages, and their fields are not used.
 */
package apex.jorje.services.printers.errors;

import apex.jorje.data.errors.SyntaxError;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

public class SyntaxErrorPrinter implements Printer<SyntaxError> {

    @Override
    public String print(final SyntaxError x, final PrintContext ctx) {
        // Only the unexpected-syntax, illegal-string-literal and unexpected-token cases pass a
        // value into their labels.
        return x.match(new SyntaxError.MatchBlock<String>() {

            @Override
            public String _case(SyntaxError.UnexpectedSyntaxError x) {
                return I18nSupport.getLabel("unexpected.syntax",x.message);
            }

            @Override
            public String _case(SyntaxError.UnexpectedEOF x) {
                // Takes no argument, so the message cannot say where the input ended.
                return I18nSupport.getLabel("unexpected.eof");
            }

            @Override
            public String _case(SyntaxError.IllegalStringLiteral x) {
                return I18nSupport.getLabel("illegal.string.literal",x.message);
            }

            @Override
            public String _case(SyntaxError.UnexpectedToken x) {
                return I18nSupport.getLabel("unexpected.token", x.token);
            }

            @Override
            public String _case(SyntaxError.IllegalIntegerLiteral x) {
                // The numeric literal cases ignore the variant's contents and print only the label
                // for the literal kind.
                return I18nSupport.getLabel("illegal.integer.literal");
            }

            @Override
            public String _case(SyntaxError.IllegalLongLiteral x) {
                return I18nSupport.getLabel("illegal.long.literal");
            }

            @Override
            public String _case(SyntaxError.IllegalDoubleLiteral x) {
                return I18nSupport.getLabel("illegal.double.literal");
            }

            @Override
            public String _case(SyntaxError.IllegalDecimalLiteral x) {
                return I18nSupport.getLabel("illegal.decimal.literal");
            }
        });
    }

}
