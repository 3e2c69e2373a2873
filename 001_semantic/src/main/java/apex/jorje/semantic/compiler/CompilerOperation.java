package apex.jorje.semantic.compiler;

/**
 * The work a compiler stage does on one code unit.
 */
interface CompilerOperation {
    /**
     * Returns nothing, so results go to the context or the code unit.
     */
    void invoke(CompilerContext context, CodeUnit codeUnit);
}
