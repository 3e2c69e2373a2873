/*
 * Builds an Apex parser by chaining a case-insensitive character stream, the Apex lexer and a
 * buffered ANTLR token stream.
 */
package apex.jorje.semantic.compiler.parser;

import apex.jorje.parser.impl.ApexLexerImpl;
import apex.jorje.parser.impl.ApexParserImpl;
import apex.jorje.parser.impl.CaseInsensitiveReaderStream;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.TokenStream;

public class AntlrParserFactory {
    private AntlrParserFactory() {
    }

    public static ApexParserImpl create(String source) {
        // Leading and trailing whitespace is trimmed before lexing, so token positions are counted
        // within the trimmed text.
        CharStream stream = CaseInsensitiveReaderStream.create(source.trim());
        ApexLexerImpl lexer = new ApexLexerImpl(stream);
        TokenStream tokenStream = new CommonTokenStream(lexer);
        return new ApexParserImpl(tokenStream);
    }
}
