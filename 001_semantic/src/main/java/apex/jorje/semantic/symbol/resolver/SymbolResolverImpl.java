/*
 * Resolves type, method and variable references for the compiler, keeping caches of types added
 * via add (by exact and by lower-cased byte code name), of internal types already mapped to real
 * types, of label types per namespace, and one shared page type. Name-based type lookups pick a
 * rule group by the number of name parts, try its version-applicable rules in order, and fall back
 * to an unresolved type rather than null. Byte code name fetches check compiled types first, then
 * the built-in table, then the symbol provider. Method and variable lookups build a fresh
 * MethodResolver or VariableResolver per call, bound to the referencing type.
 */
package apex.jorje.semantic.symbol.resolver;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.JavaRef;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.common.iterable.CaseInsensitiveMap;
import apex.jorje.semantic.common.util.StringUtil;
import apex.jorje.semantic.compiler.ApexCompiler;
import apex.jorje.semantic.compiler.CompilerService;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.compiler.sfdc.QueryValidator;
import apex.jorje.semantic.compiler.sfdc.SymbolProvider;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.member.variable.DynamicFieldTables;
import apex.jorje.semantic.symbol.member.variable.LocalVariableTable;
import apex.jorje.semantic.symbol.member.variable.TriggerVariable;
import apex.jorje.semantic.symbol.member.variable.TriggerVariableMap;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolutionGroup;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolutionOrder;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolutionOrders;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolveRule;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoTables;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.JavaTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.naming.TypeNameParser;
import apex.jorje.services.Version;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SymbolResolverImpl implements SymbolResolver {
    /**
     * Supplies the compiler context (local variables, static and field context) and the compiler
     * input (symbol provider, access evaluator, query validator), and is itself returned as the
     * CompilerService.
     */
    private final ApexCompiler compiler;
    /**
     * Keyed by exact byte code name; only fetchTypeInfoHelper reads it, so fetches are
     * case-sensitive.
     */
    private final Map<String, TypeInfo> compiledTypesByName;
    /**
     * Holds the same types as compiledTypesByName, keyed by lower-cased byte code name; read by
     * get and by find.
     */
    private final Map<String, TypeInfo> compiledTypesByLowerName;
    private final TriggerVariableMap triggerVariableMap;
    /**
     * Filled lazily by getLabelTypeInfo, one entry per namespace string.
     */
    private final Map<String, TypeInfo> labelTypes;
    /**
     * Built once here and handed out by getPageTypeInfo; find also matches it by byte code name.
     */
    private final TypeInfo pageType;
    /**
     * Caches each internal type's resolved type so its lookup name is resolved only on first use.
     */
    private final Map<InternalTypeInfo, TypeInfo> internalTypeToActualType;

    public SymbolResolverImpl(ApexCompiler compiler) {
        this.compiler = compiler;
        this.compiledTypesByName = new HashMap<>();
        this.compiledTypesByLowerName = new CaseInsensitiveMap<>();
        this.labelTypes = new CaseInsensitiveMap<>();
        this.triggerVariableMap = new TriggerVariableMap();
        this.pageType = StandardTypeInfoImpl.builder()
                .setApexName("System.Page")
                .setByteCodeName("com/salesforce/api/System/Page")
                .setModifiers(ModifierGroup.builder().addModifiers(ModifierTypeInfos.HIDDEN).build())
                .setFields(DynamicFieldTables.createPageTable())
                .buildResolved();

        internalTypeToActualType = new HashMap<>();
    }

    @Override
    public TypeInfo lookupTypeInfo(final TypeInfo referencingType, InternalTypeInfo internalType) {
        // A cache hit skips resolution entirely; on a miss the lookup name is resolved against the
        // referencing type and the result is stored, so later calls return that same type.
        TypeInfo realType = internalTypeToActualType.get(internalType);

        if (realType == null) {
            realType = lookupTypeInfo(referencingType, internalType.getLookupName());
            assert realType != null : "The real type was not provided for: " + internalType;

            internalTypeToActualType.put(internalType, realType);
        }

        return realType;
    }

    @Override
    public TypeInfo lookupTypeInfo(final TypeInfo referencingType, TypeRef typeRef) {
        // Class references resolve by name and then apply any type arguments; array references are
        // turned into lists.
        return typeRef.match(new TypeRef.MatchBlock<TypeInfo>() {
            @Override
            public TypeInfo _case(TypeRef.ClassTypeRef typeRef) {
                return typeRef.javaRef.match(new Optional.MatchBlock<JavaRef, TypeInfo>() {
                    @Override
                    public TypeInfo _case(Optional.Some<JavaRef> x) {
                        // A Java reference resolves to a Java class only for trusted code units;
                        // for any other unit, or when no class has the printed dotted name, the
                        // reference becomes an unresolved type built from its identifiers.
                        if (referencingType.getCodeUnitDetails().isTrusted()) {
                            String name = PrinterUtil.get().getFactory().dottedIdentifier()
                                    .print(typeRef.className, new PrintContext());

                            Class clazz = JavaTypeInfoUtil.get().lookupClass(name);
                            return clazz == null ? UnresolvedTypeInfoFactory.createFromIdentifiers(typeRef.className) : JavaTypeInfoUtil.get().createJava(clazz);
                        } else {
                            return UnresolvedTypeInfoFactory.createFromIdentifiers(typeRef.className);
                        }
                    }

                    @Override
                    public TypeInfo _case(Optional.None<JavaRef> x) {
                        // Resolves the class name with the default resolution order before its
                        // type arguments are looked at.
                        final TypeInfo type = lookupTypeInfoIdentifiers(referencingType, typeRef.className);

                        return typeRef.typeArguments.match(new Optional.MatchBlock<List<TypeRef>, TypeInfo>() {
                            @Override
                            public TypeInfo _case(Optional.Some<List<TypeRef>> x) {

                                // older versions keep accepting type arguments on non-generic types
                                if (Version.V184.isGreaterThan(referencingType.getCodeUnitDetails().getVersion())
                                        && !x.value.isEmpty()
                                        && !GenericTypeInfoUtil.isGenericType(type)) {
                                    // Applies only when the code unit's version is below V184, the
                                    // argument list is non-empty and the type is not generic; for
                                    // example Foo<String> with a non-generic Foo resolves to plain
                                    // Foo, and the arguments are never resolved.
                                    return type;
                                }

                                // Lists.transform gives a lazy view, so each type argument is
                                // resolved recursively, with the same referencing type, when the
                                // view is read.
                                List<TypeInfo> types = Lists.transform(x.value, new Function<TypeRef, TypeInfo>() {
                                    @Override
                                    public TypeInfo apply(TypeRef typeRef) {
                                        return lookupTypeInfo(referencingType, typeRef);
                                    }
                                });

                                return GenericTypeInfoFactory.create(type, types);
                            }

                            @Override
                            public TypeInfo _case(Optional.None<List<TypeRef>> x) {
                                if (GenericTypeInfoUtil.isGenericType(type)) {
                                    // a generic type without type arguments stays unresolved
                                    return UnresolvedTypeInfoFactory.create(type);
                                } else {
                                    return type;
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public TypeInfo _case(TypeRef.ArrayTypeRef typeRef) {
                // An array reference becomes a generic List of its element type; for example
                // String[] resolves String and returns List with String as its argument.
                TypeInfo heldType = lookupTypeInfo(referencingType, typeRef.heldType);
                return GenericTypeInfoFactory.create(TypeInfos.LIST, heldType);
            }
        });
    }

    @Override
    public TypeInfo lookupTypeInfoIdentifiers(TypeInfo referencingType, List<Identifier> names) {
        // Converts identifiers to plain names and resolves them with the default order and no
        // reference affinity.
        return lookupTypeInfo(referencingType, Lists.transform(names, StringUtil.IDENTIFIER_TO_NAME));
    }

    @Override
    public TypeInfo lookupTypeInfoIdentifiers(TypeInfo referencingType, List<Identifier> names, ReferenceType reference) {
        // The affinity selects the resolution order, and the rule group inside it is chosen by the
        // number of name parts; rules get lower-cased names, while an unresolved result keeps the
        // names as written.
        List<String> names1 = Lists.transform(names, StringUtil.IDENTIFIER_TO_NAME);
        TypeNameResolutionOrder order = TypeNameResolutionOrders.get(reference);
        List<String> lowerNames = Lists.transform(names1, StringUtil.TO_LOWER_NAME);

        // A name length the order has no group for resolves to an unresolved type without trying
        // any rule.
        if (!order.hasRule(names1.size())) {
            return UnresolvedTypeInfoFactory.create(names1);
        }

        TypeNameResolutionGroup group = order.getRule(lowerNames.size());

        final Version version = referencingType.getCodeUnitDetails().getVersion();

        Predicate<TypeNameResolveRule> isApplicable = new Predicate<TypeNameResolveRule>() {
            @Override
            public boolean apply(TypeNameResolveRule rule) {
                return rule.isApplicableToVersion(version);
            }
        };

        // Rules are filtered by the code unit's version and tried in group order; the first
        // non-null result wins and must already be resolved.
        Iterator<TypeNameResolveRule> rules = Collections2.filter(group.getRules(), isApplicable).iterator();
        while (rules.hasNext()) {
            TypeInfo type = rules.next().lookup(this, referencingType, lowerNames);
            if (type != null) {
                assert type.isResolved();
                return type;
            }
        }

        return UnresolvedTypeInfoFactory.create(names1);
    }

    @Override
    public TypeInfo fetchTypeInfo(TypeInfo referencingType, String byteCodeName) {
        // Splits the byte code name into a base name and any nested type argument names.
        TypeNameParser.TypeName typeName = TypeNameParser.parseByteCodeName(byteCodeName);
        return fetchTypeInfo(referencingType, typeName);
    }

    @Override
    public TypeInfo fetchTypeInfo(TypeInfo referencingType, TypeNameParser.TypeName typeName) {
        // The base type is fetched by name; with no arguments it is returned as is, otherwise each
        // argument is fetched recursively in the same way and combined into a generic type.
        TypeInfo type = fetchTypeInfoHelper(referencingType, typeName.name);

        if (typeName.arguments.isEmpty()) {
            return type;
        }

        List<TypeInfo> builder = Lists.newArrayList();
        for (TypeNameParser.TypeName typeArgument : typeName.arguments) {
            builder.add(fetchTypeInfo(referencingType, typeArgument));
        }

        return GenericTypeInfoFactory.create(type, builder);
    }

    @Override
    public Result<MethodInfo> lookupMethodInfo(TypeInfo referencingType, IdentifierContext identifierContext, TypeInfo type, Signature signature) {
        // A fresh resolver per call, since it takes the API version from the referencing type's
        // code unit.
        MethodResolver methodResolver = new MethodResolver(referencingType);
        return methodResolver.lookup(identifierContext, type, signature);
    }

    @Override
    public Variable lookupVariableInfo(TypeInfo referencingType, IdentifierContext identifierContext, TypeInfo type, Identifier name) {
        // The variable resolver gets this resolver as well as the referencing type, so it can
        // resolve types while looking up variables.
        VariableResolver resolver = new VariableResolver(this, referencingType);
        return resolver.lookup(identifierContext, type, name);
    }

    @Override
    public List<Variable> lookupVariableInfo(TypeInfo referencingType, IdentifierContext identifierContext, TypeInfo type, List<Identifier> names) {
        VariableResolver resolver = new VariableResolver(this, referencingType);
        return resolver.lookup(identifierContext, type, names);
    }

    @Override
    public VariableResolver.StaticResult lookupStaticVariableInfo(TypeInfo referencingType, List<Identifier> names) {
        VariableResolver resolver = new VariableResolver(this, referencingType);
        return resolver.lookupStatic(names);
    }

    @Override
    public void add(TypeInfo type) {
        // Both maps must be filled together: get and find read only the lower-name map, while
        // fetchTypeInfoHelper reads only the exact-name map.
        assert !compiledTypesByLowerName.containsKey(type.getByteCodeName());

        compiledTypesByLowerName.put(type.getByteCodeName().toLowerCase(), type);
        compiledTypesByName.put(type.getByteCodeName(), type);
    }

    @Override
    public TypeInfo get(String fullNameLower) {
        // The caller must pass the lower-cased full name; a type never added yields null.
        return compiledTypesByLowerName.get(fullNameLower);
    }

    @Override
    public LocalVariableTable variables() {
        // These three accessors read the compiler's current context on every call rather than
        // caching it.
        return compiler.getCompilerContext().variables();
    }

    @Override
    public StaticContext staticContext() {
        return compiler.getCompilerContext().staticContext();
    }

    @Override
    public FieldContext fields() {
        return compiler.getCompilerContext().fieldContext();
    }

    @Override
    public SymbolProvider getSymbolProvider() {
        // These three accessors read the compiler input on each call.
        return compiler.getInput().getSymbolProvider();
    }

    @Override
    public AccessEvaluator getAccessEvaluator() {
        return compiler.getInput().getAccessEvaluator();
    }

    @Override
    public QueryValidator getQueryValidator() {
        return compiler.getInput().getQueryValidator();
    }

    @Override
    public CompilerService getCompilerService() {
        return compiler;
    }

    @Override
    public TriggerVariable getTriggerVariable(final TypeInfo referencingType, final String name) {
        // For a trigger unit, the trigger's target identifier is resolved as a type from the
        // top-level type's compilation unit; any other kind of unit uses the generic SObject type.
        final TypeInfo targetType = TypeInfoUtil.getTopLevel(referencingType).getCodeUnitDetails().getCompilationUnit().match(new CompilationUnit.MatchBlockWithDefault<TypeInfo>() {
            @Override
            public TypeInfo _case(CompilationUnit.TriggerDeclUnit x) {
                return lookupTypeInfoIdentifiers(referencingType, Arrays.asList(x.target));
            }

            @Override
            protected TypeInfo _default(CompilationUnit x) {
                return TypeInfos.SOBJECT;
            }
        });

        if (targetType == null) {
            return null;
        }

        // The trigger variable is looked up by name for the resolved target type, so the same name
        // can give different variables for different trigger targets.
        return triggerVariableMap.get(referencingType, targetType, name);
    }

    @Override
    public TypeInfo getLabelTypeInfo(Namespace namespace) {
        // The first request for a namespace builds a hidden System.Label type whose fields come
        // from that namespace's label table; later requests for the same namespace string reuse
        // it.
        TypeInfo type = labelTypes.get(namespace.toString());
        if (type == null) {
            type = StandardTypeInfoImpl.builder()
                    .setApexName("System.Label")
                    .setByteCodeName("com/salesforce/api/System/Label")
                    .setModifiers(ModifierGroup.builder().addModifiers(ModifierTypeInfos.HIDDEN).build())
                    .setBasicType(BasicType.APEX_OBJECT)
                    .setNamespace(Namespaces.SYSTEM)
                    .setFields(DynamicFieldTables.createLabelTable(namespace))
                    .buildResolved();
            labelTypes.put(namespace.toString(), type);
        }

        return type;
    }

    @Override
    public TypeInfo getPageTypeInfo() {
        return pageType;
    }

    /**
     * This does the resolution logic around a list of names. It is the heart of the class name resolution
     *
     * @param referencingType the type that referenced type info will be associated with
     * @param names list of names
     * @return Non null TypeInfo
     */
    private TypeInfo lookupTypeInfo(TypeInfo referencingType, List<String> names) {
        // Lower-cased names are a lazy view over the input; rules receive them, but an unresolved
        // result is built from the names as written.
        List<String> lowerNames = Lists.transform(names, StringUtil.TO_LOWER_NAME);

        // The rule group is picked by name count; for example the two-part name Foo.Bar uses the
        // group for size 2, and a count with no group yields an unresolved type at once.
        if (!TypeNameResolutionOrders.DEFAULT.hasRule(names.size())) {
            return UnresolvedTypeInfoFactory.create(names);
        }

        TypeNameResolutionGroup group = TypeNameResolutionOrders.DEFAULT.getRule(lowerNames.size());

        final Version version = referencingType.getCodeUnitDetails().getVersion();

        Predicate<TypeNameResolveRule> isApplicable = new Predicate<TypeNameResolveRule>() {
            @Override
            public boolean apply(TypeNameResolveRule rule) {
                return rule.isApplicableToVersion(version);
            }
        };

        // Only rules applicable to the referencing code unit's version are tried, in group order,
        // stopping at the first non-null type.
        Iterator<TypeNameResolveRule> rules = Collections2.filter(group.getRules(), isApplicable).iterator();
        while (rules.hasNext()) {
            TypeInfo type = rules.next().lookup(this, referencingType, lowerNames);
            if (type != null) {
                assert type.isResolved();
                return type;
            }
        }

        // Reached when every applicable rule returned null, so the caller always gets a non-null
        // type.
        return UnresolvedTypeInfoFactory.create(names);
    }

    private TypeInfo fetchTypeInfoHelper(TypeInfo referencingType, String typeName) {
        // Types compiled in this run take precedence over built-in types and provider types with
        // the same exact byte code name.
        TypeInfo type = compiledTypesByName.get(typeName);
        if (type != null) {
            return type;
        }

        type = TypeInfoTables.TYPES_BY_BYTE_CODE_NAME.get(typeName);
        if (type != null) {
            return type;
        }

        // The symbol provider is asked only when neither compiled nor built-in types match.
        type = compiler.getInput().getSymbolProvider().fetch(this, referencingType, typeName);
        if (type != null) {
            return type;
        }

        // A name that nothing knows becomes an unresolved type instead of null.
        return UnresolvedTypeInfoFactory.create(typeName);
    }

    /**
     * Unlike the lookup methods, find returns null when no source knows the name, and its argument
     * must already be lower case.
     */
    public TypeInfo find(TypeInfo referencingType, String lowerCaseFullName) {
        assert StringUtil.isLowerCase(lowerCaseFullName);

        // Look at wrapper types.
        TypeInfo type = TypeInfoTables.WRAPPER_TYPES.get(lowerCaseFullName);
        // Wrapper types are checked first, so they win over every other source with the same name.
        if (type != null) {
            return type;
        }

        // The page type is matched by its byte code name ignoring case.
        if (pageType.getByteCodeName().equalsIgnoreCase(lowerCaseFullName)) {
            return pageType;
        }

        // Look at symbol provider.
        type = compiler.getInput().getSymbolProvider().find(this, referencingType, lowerCaseFullName);
        if (type != null) {
            return type;
        }

        // Look at user-defined types
        TypeInfo userTypeInfo = compiledTypesByLowerName.get(lowerCaseFullName);
        return userTypeInfo == null ? null : userTypeInfo;
    }
}
