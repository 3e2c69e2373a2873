/*
 * Creates on demand the field a DynamicFieldTable caches for a name; the suppliers shown return
 * null when nothing matches.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

public interface FieldSupplier {
    FieldInfo get(SymbolResolver symbols, TypeInfo referencingType, String name);
}
