/*
 * Lets a declaration hold a type that is either known up front or looked up later from its source
 * reference.
 */
package apex.jorje.semantic.symbol.type.reference;

import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

public interface TypeReference {
    TypeInfo resolve(SymbolResolver symbols, TypeInfo definingType);
    TypeInfo get();
    TypeRef getRef();
}
