/*
 * Turns each lexical error variant into a localized message. A match block picks the label key for
 * the variant and passes along that variant's fields. The time and date format labels are read
 * once when the class loads and are shared by all instances. The join helper flattens symbol sets
 * into one readable argument.
 */
package apex.jorje.services.printers.errors;

import apex.jorje.data.errors.LexicalError;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

import com.google.common.base.Joiner;

import java.util.Collection;

public class LexicalErrorPrinter implements Printer<LexicalError> {
    /**
     * Looked up once when the class loads and used as the expected time format in the time and
     * date-time messages.
     */
    private static final String TIME_STRING = I18nSupport.getLabel("time.string");
    /**
     * Looked up once when the class loads and used as the expected date format in the date and
     * date-time messages.
     */
    private static final String DATE_STRING = I18nSupport.getLabel("date.string");

    @Override
    public String print(final LexicalError x, final PrintContext ctx) {
        // Each lexical error variant has its own case, so a new variant cannot be printed until a
        // case is added here.
        return x.match(new LexicalError.MatchBlock<String>() {

            @Override
            public String _case(LexicalError.UnexpectedLexicalError x) {
                return I18nSupport.getLabel("unexpected.syntax.error",x.message);
            }

            @Override
            public String _case(LexicalError.UnrecognizedSymbol x) {
                return I18nSupport.getLabel("unrecognized.symbol.not.valid.apex.identifier",x.symbol);
            }

            @Override
            public String _case(LexicalError.UnexpectedSymbol x) {
                // The found symbol is passed as the first argument and the expected symbol as the
                // second, so the label text must put its placeholders in that order.
                return I18nSupport.getLabel("unexpected.symbol.expected.found",x.found,x.expected);
            }

            @Override
            public String _case(LexicalError.SymbolNotInExpectedSet x) {
                // The expected set is collapsed into one string argument, so the label takes just
                // two values: the found symbol and the joined list.
                return I18nSupport.getLabel("unexpected.symbol.set",x.found,join(x.expected));
            }

            @Override
            public String _case(LexicalError.SymbolInUnexpectedSet x) {
                return I18nSupport.getLabel("unexpected.symbol.not.set",x.found,join(x.unexpected));
            }

            @Override
            public String _case(LexicalError.SymbolNotInRange x) {
                // The range bounds go in as two separate arguments after the found symbol.
                return I18nSupport.getLabel("unexpected.symbol.range",x.found,x.begin,x.end);
            }

            @Override
            public String _case(LexicalError.UnterminatedString x) {
                return I18nSupport.getLabel("missing.closing.quote",x.quote);
            }

            @Override
            public String _case(LexicalError.UnterminatedComment x) {
                return I18nSupport.getLabel("missing.closing.mark",x.closeComment);
            }

            @Override
            public String _case(LexicalError.InvalidIdentifier x) {
                return I18nSupport.getLabel("invalid.apex.identifier", x.identifier);
            }

            @Override
            public String _case(LexicalError.InvalidControlChar x) {
                // The character is passed twice: first as uppercase hex padded to four digits (an
                // integral code of 9 gives "0009"), then in its raw form.
                return I18nSupport.getLabel("invalid.control.character", String.format("%04X", x.character), x.character);
            }

            @Override
            public String _case(LexicalError.InvalidSymbol x) {
                return I18nSupport.getLabel("invalid.apex.symbol",x.symbol);
            }

            @Override
            public String _case(LexicalError.InvalidTime x) {
                return I18nSupport.getLabel("invalid.time", x.time, TIME_STRING);
            }

            @Override
            public String _case(LexicalError.InvalidDate x) {
                return I18nSupport.getLabel("invalid.date", x.date, DATE_STRING);
            }

            @Override
            public String _case(LexicalError.InvalidDateTime x) {
                // Both format labels are passed, date before time, after the offending text.
                return I18nSupport.getLabel("invalid.date.time", x.dateTime, DATE_STRING, TIME_STRING);
            }
        });
    }

    /**
     * Joins with a comma and a space, so ["a", "b"] becomes "a, b" and an empty collection becomes
     * the empty string; Guava's Joiner throws on a null element.
     */
    private String join(Collection<String> elements) {
        return Joiner.on(", ").join(elements);
    }

}
