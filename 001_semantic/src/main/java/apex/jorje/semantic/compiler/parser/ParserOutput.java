/*
 * Holds the result of one parse: the compilation unit plus the internal and parse error lists that
 * the parser collected.
 */
package apex.jorje.semantic.compiler.parser;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.parser.impl.ApexParserImpl;
import apex.jorje.services.exception.InternalException;
import apex.jorje.services.exception.ParseException;

import java.util.List;

public class ParserOutput {
    private final List<InternalException> internalErrors;
    private final List<ParseException> parseErrors;
    private final CompilationUnit unit;

    /**
     * The error lists are fetched from the parser here, so the parser's rule should already have
     * run, as both parser classes ensure.
     */
    public ParserOutput(ApexParserImpl parser, CompilationUnit unit) {
        this.internalErrors = parser.getInternalErrors();
        this.parseErrors = parser.getParseErrors();
        this.unit = unit;
    }

    public List<InternalException> getInternalErrors() {
        return internalErrors;
    }

    public List<ParseException> getParseErrors() {
        return parseErrors;
    }

    public CompilationUnit getUnit() {
        return unit;
    }
}
