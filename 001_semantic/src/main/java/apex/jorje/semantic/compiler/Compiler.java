package apex.jorje.semantic.compiler;

import java.util.List;

/**
 * Compiles its input into code units. Declared here so that ApexCompiler does not bind to
 * java.lang.Compiler.
 */
public interface Compiler {
    /**
     * No arguments: what to compile comes with the implementing instance.
     */
    List<CodeUnit> compile();
}
