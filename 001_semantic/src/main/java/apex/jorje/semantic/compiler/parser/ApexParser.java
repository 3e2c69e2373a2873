package apex.jorje.semantic.compiler.parser;

import apex.jorje.semantic.compiler.SourceFile;

/**
 * Turns a source file into a syntax tree and the errors found on the way.
 */
public interface ApexParser {
    /**
     * Errors come back in the output together with the tree.
     */
    ParserOutput parse(SourceFile source);

    /**
     * NAMED parses a class, interface, enum or trigger; ANONYMOUS an anonymous block.
     */
    enum Type {
        NAMED,
        ANONYMOUS
    }
}
