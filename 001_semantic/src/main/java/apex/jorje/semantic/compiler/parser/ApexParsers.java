/*
 * Maps a parser type to its shared singleton: NAMED to NamedParser, ANONYMOUS to AnonymousParser.
 * Any other constant throws UnexpectedCodePathException.
 */
package apex.jorje.semantic.compiler.parser;

import apex.jorje.semantic.exception.UnexpectedCodePathException;

public class ApexParsers {
    public static ApexParser get(ApexParser.Type type) {
        switch (type) {
            case NAMED:
                return NamedParser.INSTANCE;
            case ANONYMOUS:
                return AnonymousParser.INSTANCE;
            default:
                throw new UnexpectedCodePathException();
        }
    }
}
