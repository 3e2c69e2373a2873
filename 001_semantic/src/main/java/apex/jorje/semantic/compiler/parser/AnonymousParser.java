/*
 * Parses a source file's body as an anonymous block. It builds a parser through AntlrParserFactory
 * and applies the file's version before the rule runs. The parser's collected errors are then
 * wrapped together with the resulting unit in a ParserOutput.
 */
package apex.jorje.semantic.compiler.parser;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.parser.impl.ApexParserImpl;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.UnexpectedCodePathException;

import org.antlr.runtime.RecognitionException;

class AnonymousParser implements ApexParser {
    public static final AnonymousParser INSTANCE = new AnonymousParser();

    private AnonymousParser() {
    }

    public ParserOutput parse(SourceFile source) {
        try {
            ApexParserImpl parser = AntlrParserFactory.create(source.getBody());
            parser.setVersion(source.getVersion());
            // Uses the anonymous-block rule, where NamedParser uses the compilation-unit rule;
            // everything else is the same.
            CompilationUnit unit = parser.anonymousBlockUnit();
            return new ParserOutput(parser, unit);
        } catch (RecognitionException e) {
            // Parse errors are collected by the parser rather than thrown
            throw new UnexpectedCodePathException();
        }
    }
}
