/*
 * Checks the user-error printer's message for each lexical and syntax error variant. Each error is
 * wrapped in UserError.Lexical or UserError.Syntax and printed with a fresh context. Each case
 * table prints every error while it is built; the loop then compares the pairs and stops at the
 * first mismatch. The last test checks that a ParseException reports the printed message and the
 * error's location, and how the location printer renders a real and a synthetic Loc.
 */
package apex.jorje.services.printers;

import static org.junit.Assert.assertEquals;

import apex.jorje.data.Loc;
import apex.jorje.data.errors.LexicalError;
import apex.jorje.data.errors.SyntaxError;
import apex.jorje.data.errors.UserError;
import apex.jorje.services.exception.ParseException;

import com.google.common.collect.ImmutableList;

import org.junit.Test;

public class ErrorPrinterTest {

    private static final Loc LOC = new Loc.RealLoc(40, 45, 3, 7);

    private final PrinterFactory factory = PrinterUtil.get().getFactory();

    /**
     * Overloads on the error's static type choose the matching UserError wrapper.
     */
    private String print(LexicalError error) {
        return factory.userErrorPrinter().print(new UserError.Lexical(error), new PrintContext());
    }

    private String print(SyntaxError error) {
        return factory.userErrorPrinter().print(new UserError.Syntax(error), new PrintContext());
    }

    @Test
    public void everyLexicalErrorPrintsItsMessageWithItsArguments() {
        // Each row holds the printed text first and the expected message second.
        String[][] cases = {
            {print(new LexicalError.UnexpectedLexicalError(LOC, "oops")), "Unexpected syntax error: oops"},
            {print(new LexicalError.UnrecognizedSymbol(LOC, "#")), "Unrecognized symbol '#', which is not a valid Apex identifier"},
            {print(new LexicalError.UnexpectedSymbol(LOC, "}", ";")), "Unexpected symbol '}', expected ';'"},
            {print(new LexicalError.SymbolNotInExpectedSet(LOC, "x", ImmutableList.of("a", "b"))), "Unexpected symbol 'x', expected one of: a, b"},
            {print(new LexicalError.SymbolInUnexpectedSet(LOC, "x", ImmutableList.of("c", "d"))), "Unexpected symbol 'x', expected none of: c, d"},
            {print(new LexicalError.SymbolNotInRange(LOC, "z", "0", "9")), "Unexpected symbol 'z', expected a symbol from '0' to '9'"},
            {print(new LexicalError.UnterminatedString(LOC, "'")), "Missing closing quote: '"},
            {print(new LexicalError.UnterminatedComment(LOC, "*/")), "Missing closing comment mark: */"},
            {print(new LexicalError.InvalidIdentifier(LOC, "_x")), "Invalid identifier '_x': an identifier starts with a letter and holds only letters, digits and underscores"},
            {print(new LexicalError.InvalidControlChar(LOC, 7)), "Invalid control character U+0007 (code 7)"},
            {print(new LexicalError.InvalidSymbol(LOC, "`")), "Invalid symbol '`'"},
            {print(new LexicalError.InvalidTime(LOC, "25:00")), "Invalid time: 25:00. Times must be written as HH:MM:SS[.sss][Z|(+|-)HH:MM]"},
            {print(new LexicalError.InvalidDate(LOC, "2020-13-01")), "Invalid date: 2020-13-01. Dates must be written as YYYY-MM-DD"},
            {print(new LexicalError.InvalidDateTime(LOC, "2020-01-01T25")), "Invalid date/time: 2020-01-01T25. Date/times must be written as YYYY-MM-DDTHH:MM:SS[.sss][Z|(+|-)HH:MM]"},
        };
        for (String[] c : cases) {
            // The expected text is c[1], so failure output shows the message the printer should
            // have produced.
            assertEquals(c[1], c[0]);
        }
    }

    @Test
    public void everySyntaxErrorPrintsItsMessageWithItsArguments() {
        // UnexpectedEOF and the illegal-number errors take only a location, so their messages
        // carry no arguments.
        String[][] cases = {
            {print(new SyntaxError.UnexpectedSyntaxError(LOC, "missing ';'")), "Unexpected syntax: missing ';'"},
            {print(new SyntaxError.UnexpectedEOF(LOC)), "Unexpected end of file"},
            {print(new SyntaxError.IllegalStringLiteral(LOC, "bad escape")), "Illegal string literal: bad escape"},
            {print(new SyntaxError.UnexpectedToken(LOC, "else")), "Unexpected token 'else'."},
            {print(new SyntaxError.IllegalIntegerLiteral(LOC)), "Illegal integer"},
            {print(new SyntaxError.IllegalLongLiteral(LOC)), "Illegal long"},
            {print(new SyntaxError.IllegalDoubleLiteral(LOC)), "Illegal double"},
            {print(new SyntaxError.IllegalDecimalLiteral(LOC)), "Illegal decimal"},
        };
        for (String[] c : cases) {
            assertEquals(c[1], c[0]);
        }
    }

    @Test
    public void parseExceptionReportsItsMessageAndPosition() {
        // The second argument is null here; the message and location asserted below come from the
        // user error alone.
        ParseException e = ParseException.create(new UserError.Syntax(new SyntaxError.UnexpectedToken(LOC, "else")), null);
        assertEquals("Unexpected token 'else'.", e.getError());
        assertEquals(LOC, e.getLoc());
        // Only line and column are printed; the character offsets are left out.
        assertEquals("line 3, column 7", factory.loc().print(e.getLoc(), new PrintContext()));
        // A synthetic location has no position, so the printer writes fixed text instead.
        assertEquals("unknown location", factory.loc().print(Loc._SyntheticLoc(), new PrintContext()));
    }
}
