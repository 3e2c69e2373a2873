/*
 * Declares one operation that attaches an additional source through a resolver and returns a
 * TypeInfo.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

public interface CompilerService {
    TypeInfo attachAdditionalSource(SymbolResolver provider, SourceFile source, String referencingKnownName);
}
