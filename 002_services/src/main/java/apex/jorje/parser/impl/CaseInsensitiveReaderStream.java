package apex.jorje.parser.impl;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CharStream;

/**
 * A character stream whose lookahead is lower-cased, so the lexer matches keywords in any case, while token text
 * (taken through substring) keeps the source as written.
 */
public class CaseInsensitiveReaderStream extends ANTLRStringStream {

    /**
     * Private, so instances are made only through create, which returns them as a CharStream.
     */
    private CaseInsensitiveReaderStream(String source) {
        super(source);
    }

    public static CharStream create(String source) {
        return new CaseInsensitiveReaderStream(source);
    }

    @Override
    public int LA(int i) {
        // Past the end of the input this is EOF (-1), which lies outside 'A'..'Z' and passes
        // through unchanged. For example, 'K' (75) becomes 'k' (107).
        int c = super.LA(i);
        // ASCII only: Character.toLowerCase would also map other letters onto ASCII ones (U+0130 to 'i', U+212A to 'k').
        return c >= 'A' && c <= 'Z' ? c + ('a' - 'A') : c;
    }
}
