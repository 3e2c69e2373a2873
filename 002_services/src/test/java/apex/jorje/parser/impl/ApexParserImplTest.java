/*
 * Tests the Apex lexer and parser together. Each source is trimmed, lexed without regard to case
 * and buffered into a token stream, then parsed either as a compilation unit or as an anonymous
 * block. Parse errors do not escape as exceptions; they collect on the parser and are read after
 * the parse call returns. Round-trip tests print a parsed tree back to Apex, reparse that text and
 * compare the two prints. Error tests check the error kind, its character span, line and column,
 * and its message.
 */
package apex.jorje.parser.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.errors.LexicalError;
import apex.jorje.data.errors.SyntaxError;
import apex.jorje.data.errors.UserError;
import apex.jorje.services.exception.ParseException;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;

import com.google.common.base.Charsets;
import com.google.common.io.Resources;

import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;
import org.junit.Test;

import java.io.IOException;
import java.util.List;

public class ApexParserImplTest {

    /**
     * Each call builds a fresh lexer, token stream and parser, so error lists never carry over
     * between parses. Trimming first means expected offsets count from the first non-blank
     * character.
     */
    private static ApexParserImpl parser(String source) {
        return new ApexParserImpl(new CommonTokenStream(new ApexLexerImpl(CaseInsensitiveReaderStream.create(source.trim()))));
    }

    private static String resource(String name) throws IOException {
        return Resources.toString(Resources.getResource(ApexParserImplTest.class, name), Charsets.UTF_8);
    }

    /**
     * Comparing the error list's string to "[]" rather than checking emptiness puts the actual
     * error messages in the failure report, tagged with the source text. Internal errors are
     * checked separately, without that detail.
     */
    private static CompilationUnit parseClean(String source, boolean anonymous) throws RecognitionException {
        ApexParserImpl parser = parser(source);
        CompilationUnit unit = anonymous ? parser.anonymousBlockUnit() : parser.compilationUnit();
        assertEquals(source, "[]", parser.getParseErrors().toString());
        assertTrue(parser.getInternalErrors().isEmpty());
        return unit;
    }

    private static String print(CompilationUnit unit) {
        return PrinterUtil.get().getFactory().compilationUnitPrinter().print(unit, new PrintContext());
    }

    /** Parse, print, parse the printed text, print again: the two prints agree. */
    private static void assertRoundTrip(String source, boolean anonymous) throws RecognitionException {
        String printed = print(parseClean(source, anonymous));
        // The printer need not reproduce the source's layout, so the check is that printed text is
        // a fixed point: printing its own parse gives the same text again.
        assertEquals(printed, print(parseClean(printed, anonymous)));
    }

    /**
     * The arguments are the start and end character offsets, the end one past the last character,
     * then the 1-based line and column.
     */
    private static void assertLoc(Loc loc, int startIndex, int endIndex, int line, int column) {
        assertEquals(new Loc.RealLoc(startIndex, endIndex, line, column), loc);
    }

    @Test
    public void roundTripsEveryConstruct() throws Exception {
        // The trigger file goes through compilationUnit just like the class files.
        for (String name : new String[] { "Sample.cls", "Shape.cls", "Season.cls", "AccountTrigger.trigger" }) {
            assertRoundTrip(resource(name), false);
        }
    }

    @Test
    public void anonymousBlockTakesStatementsAndDeclarations() throws Exception {
        String source = resource("Block.apex");
        CompilationUnit.AnonymousBlockUnit unit = (CompilationUnit.AnonymousBlockUnit) parseClean(source, true);
        List<BlockMember> members = unit.members;
        // Of the nine members only indices 0 and 2 to 6 have their kinds checked here.
        assertEquals(9, members.size());
        assertTrue(members.get(0) instanceof BlockMember.StmntBlockMember);
        assertTrue(members.get(2) instanceof BlockMember.StmntBlockMember);
        assertTrue(members.get(3) instanceof BlockMember.InnerClassMember);
        assertTrue(members.get(4) instanceof BlockMember.MethodMember);
        assertTrue(members.get(5) instanceof BlockMember.FieldMember);
        assertTrue(members.get(6) instanceof BlockMember.StmntBlockMember);
        assertRoundTrip(source, true);

        // The same text is no compilation unit.
        ApexParserImpl parser = parser(source);
        // Top-level statements are not a valid declaration, so the unit parser returns an
        // InvalidDeclUnit with exactly one error instead of throwing.
        assertTrue(parser.compilationUnit() instanceof CompilationUnit.InvalidDeclUnit);
        assertEquals(1, parser.getParseErrors().size());
    }

    @Test
    public void syntaxErrorHasPositionAndMessage() throws Exception {
        ApexParserImpl parser = parser("class A {\n    void f() {\n        x = ;\n    }\n}");
        assertTrue(parser.compilationUnit() instanceof CompilationUnit.InvalidDeclUnit);
        List<ParseException> errors = parser.getParseErrors();
        assertEquals(1, errors.size());
        UserError error = errors.get(0).getUserError();
        // The cast fails with ClassCastException if the error came out lexical rather than
        // syntactic.
        assertTrue(((UserError.Syntax) error).error instanceof SyntaxError.UnexpectedToken);
        assertLoc(errors.get(0).getLoc(), 37, 38, 3, 13);
        assertEquals("Unexpected token ';'.", errors.get(0).getError());

        // Inside a call's arguments the error is the token that breaks them, not the parenthesis.
        parser = parser("class A {\n    void f() {\n        foo(a b);\n    }\n}");
        // The returned unit is ignored; only the error's position matters here.
        parser.compilationUnit();
        assertEquals(1, parser.getParseErrors().size());
        assertLoc(parser.getParseErrors().get(0).getLoc(), 39, 40, 3, 15);
    }

    @Test
    public void lexicalErrorHasPositionAndMessage() throws Exception {
        ApexParserImpl parser = parser("Integer i = 1;\nInteger j = 2 #;");
        CompilationUnit.AnonymousBlockUnit unit = (CompilationUnit.AnonymousBlockUnit) parser.anonymousBlockUnit();
        // The unrecognized symbol does not stop parsing: both declarations still become members.
        assertEquals(2, unit.members.size());
        List<ParseException> errors = parser.getParseErrors();
        assertEquals(1, errors.size());
        UserError error = errors.get(0).getUserError();
        assertTrue(((UserError.Lexical) error).error instanceof LexicalError.UnrecognizedSymbol);
        assertLoc(errors.get(0).getLoc(), 29, 30, 2, 15);
        assertEquals("Unrecognized symbol '#', which is not a valid Apex identifier", errors.get(0).getError());
    }
}
