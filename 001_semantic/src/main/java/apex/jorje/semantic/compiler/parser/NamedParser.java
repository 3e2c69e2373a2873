/*
 * Parses a source file's body as a full compilation unit. It builds a parser through
 * AntlrParserFactory and sets the file's version before the rule runs. The parser's collected
 * errors are returned together with the unit in a ParserOutput.
 */
package apex.jorje.semantic.compiler.parser;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.parser.impl.ApexParserImpl;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.UnexpectedCodePathException;

import org.antlr.runtime.RecognitionException;

class NamedParser implements ApexParser {
    public static final NamedParser INSTANCE = new NamedParser();

    private NamedParser() {
    }

    public ParserOutput parse(SourceFile source) {
        try {
            ApexParserImpl parser = AntlrParserFactory.create(source.getBody());
            parser.setVersion(source.getVersion());
            // Runs the compilation-unit rule; AnonymousParser differs only in using the
            // anonymous-block rule.
            CompilationUnit unit = parser.compilationUnit();
            return new ParserOutput(parser, unit);
        } catch (RecognitionException e) {
            // Parse errors are collected by the parser rather than thrown
            throw new UnexpectedCodePathException();
        }
    }
}
