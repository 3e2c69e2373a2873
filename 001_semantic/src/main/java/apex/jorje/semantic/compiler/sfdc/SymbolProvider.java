/*
 * Declares host-supplied symbol lookups: named types relative to a context type, Visualforce
 * component and flow interview types, SObject types, page references and label fields.
 * reportParsed lets the host be told of each parsed code unit.
 */
package apex.jorje.semantic.compiler.sfdc;

import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

public interface SymbolProvider {

    void reportParsed(CodeUnit codeUnit);

    TypeInfo find(SymbolResolver symbolResolver, TypeInfo typeWrapper, String name);

    TypeInfo fetch(SymbolResolver symbolResolver, TypeInfo typeWrapper, String name);

    TypeInfo getVfComponentType(SymbolResolver symbolResolver, TypeInfo typeWrapper, Namespace namespace, String name);

    TypeInfo getFlowInterviewType(SymbolResolver symbolResolver, Namespace ns, String name);

    TypeInfo getSObjectType(TypeInfo currentTypeInfo, String name);

    String getPageReference(TypeInfo currentTypeInfo, String type);

    boolean hasLabelField(Namespace namespace, String labelName);
}
