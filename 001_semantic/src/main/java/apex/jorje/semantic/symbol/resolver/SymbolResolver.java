package apex.jorje.semantic.symbol.resolver;

import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.compiler.CompilerService;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.compiler.sfdc.QueryValidator;
import apex.jorje.semantic.compiler.sfdc.SymbolProvider;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.member.variable.LocalVariableTable;
import apex.jorje.semantic.symbol.member.variable.TriggerVariable;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.naming.TypeNameParser;

import java.util.List;

/**
 * Resolves type, method and variable names for compilation and keeps the registry of fully
 * compiled types. Type lookups in this interface return a type for unknown names rather than null,
 * except get, which returns null for an unknown name.
 */
public interface SymbolResolver {
    /**
     * Grab the real type from an internal type.
     */
    TypeInfo lookupTypeInfo(TypeInfo referencingType, InternalTypeInfo internalTypeInfo);

    /**
     * Resolve the type for the provided type reference.
     */
    TypeInfo lookupTypeInfo(TypeInfo referencingType, TypeRef typeRef);

    /**
     * Lookup by name list
     */
    TypeInfo lookupTypeInfoIdentifiers(TypeInfo referencingType, List<Identifier> names);

    /**
     * Lookup by name list
     */
    TypeInfo lookupTypeInfoIdentifiers(TypeInfo referencingType, List<Identifier> names, ReferenceType affinity);

    /**
     * Fetch a type by its byte code name.
     */
    TypeInfo fetchTypeInfo(TypeInfo referencingType, String byteCodeName);

    /**
     * Fetch a type by its parsed byte code name, including type arguments.
     */
    TypeInfo fetchTypeInfo(TypeInfo referencingType, TypeNameParser.TypeName byteCodeName);


    /**
     * Lookup a method
     */
    Result<MethodInfo> lookupMethodInfo(TypeInfo referencingType, IdentifierContext identifierContext, TypeInfo type, Signature methodName);

    /**
     * Lookup a variable
     */
    Variable lookupVariableInfo(TypeInfo referencingType, IdentifierContext identifierContext, TypeInfo type, Identifier name);

    /**
     * Lookup a variable
     */
    List<Variable> lookupVariableInfo(TypeInfo referencingType, IdentifierContext identifierContext, TypeInfo type, List<Identifier> names);

    /**
     * Lookup a variable in a static context
     */
    VariableResolver.StaticResult lookupStaticVariableInfo(TypeInfo referencingType, List<Identifier> names);

    /**
     * Add a type that has been fully compiled
     */
    void add(TypeInfo typeInfo);

    /**
     * Lookup a type that has been fully compiled by a lower case fully qualified name
     */
    TypeInfo get(String fullNameLower);

    /**
     * The remaining accessors expose per-compilation state and the services supplied with the
     * compiler input.
     */
    LocalVariableTable variables();

    StaticContext staticContext();

    FieldContext fields();

    SymbolProvider getSymbolProvider();

    AccessEvaluator getAccessEvaluator();

    QueryValidator getQueryValidator();

    CompilerService getCompilerService();

    /**
     * Returns null when the trigger target type cannot be determined.
     */
    TriggerVariable getTriggerVariable(TypeInfo referencingType, String name);

    /**
     * One label type per namespace, created on first request.
     */
    TypeInfo getLabelTypeInfo(Namespace namespace);

    TypeInfo getPageTypeInfo();
}
