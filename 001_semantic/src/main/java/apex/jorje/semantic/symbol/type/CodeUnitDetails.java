/*
 * Describes where a type's code came from: whether it is Apex source, its file, name, trust flag,
 * version, location, owning type and AST.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.ast.Locatable;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.services.Version;

public interface CodeUnitDetails extends Locatable {
    boolean isApexSourceBased();
    SourceFile getSource();

    String getName();
    boolean isTrusted();

    Version getVersion();

    TypeInfo getType();

    CompilationUnit getCompilationUnit();
}
