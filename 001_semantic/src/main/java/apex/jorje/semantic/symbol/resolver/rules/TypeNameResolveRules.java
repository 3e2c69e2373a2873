/*
 * Resolves a type name, already split on dots into its parts, to a TypeInfo through a set of
 * singleton rules; each rule returns null when the name does not fit its pattern. Every lookup
 * asserts a fixed part count and checks any leading parts case-insensitively, such as a System,
 * Schema, Label, ApexPages, flow or VF component prefix. It then builds a lowercased candidate
 * name and asks the SymbolResolverImpl, or its symbol provider, for the type. Some rules hand off
 * to others: the two- and three-part System rules drop the leading part and call the one-part
 * System rule or the System inner-class rule. The shared Util helpers hold the case-insensitive
 * patterns, the built-in path prefixes and the VF component access check.
 */
package apex.jorje.semantic.symbol.resolver.rules;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.compiler.sfdc.PlaceholderOrgPerm;
import apex.jorje.semantic.symbol.resolver.SymbolResolverImpl;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoTables;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.Version;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.List;
import java.util.regex.Pattern;

interface TypeNameResolveRules {
    /**
     * Static helpers shared by the rules below; none of them holds state beyond the compiled
     * patterns.
     */
    class Util {
        /**
         * The (?i) flag makes each pattern case-insensitive, and the helpers call matches(), so
         * the whole name must match: "SYSTEM" passes, but "SystemX" does not.
         */
        private static final Pattern SYSTEM = Pattern.compile("(?i)system");
        private static final Pattern LABEL = Pattern.compile("(?i)label");
        private static final Pattern BASE_EXCEPTION = Pattern.compile("(?i)exception");

        /**
         * Prefixes "com/salesforce/api/" to the lowercased namespace-qualified name, so a built-in
         * type is found under the same path scheme that BuiltInType uses.
         */
        private static TypeInfo lookupInBuiltInNamespace(SymbolResolverImpl symbols, TypeInfo referencingType, Namespace namespace, String name) {
            return symbols.find(referencingType, "com/salesforce/api/" + TypeNameUtil.toNamespaceLower(namespace, name));
        }

        private static TypeInfo lookupInBuiltInException(SymbolResolverImpl symbols, TypeInfo referencingType, Namespace namespace, String name) {
            // System exceptions sit directly under the exception prefix with the name passed
            // through unchanged, so "DmlException" gives
            // "com/salesforce/api/exception/DmlException". Other namespaces get the lowercased
            // namespace-qualified form. Callers that map an alias, like ArrayException, therefore
            // pass an already lowercased name.
            String fullName = namespace.equals(Namespaces.SYSTEM)
                    ? "com/salesforce/api/exception/" + name
                    : "com/salesforce/api/exception/" + TypeNameUtil.toNamespaceLower(namespace, name);
            return symbols.find(referencingType, fullName);
        }

        private static boolean hasVfComponentTypes(SymbolResolverImpl symbols, TypeInfo referencingType) {
            // VF component types are visible if any one of three holds: the referencing code unit
            // is trusted, the org has the VF Apex testing permission, or the code unit's version
            // is V172 or later. The checks short-circuit in that order.
            return referencingType.getCodeUnitDetails().isTrusted()
                    || symbols.getAccessEvaluator().hasPermission(PlaceholderOrgPerm.VISUAL_FORCE_APEX_TESTING)
                    || Version.V172.isLessThanOrEqual(referencingType.getCodeUnitDetails().getVersion());
        }

        private static boolean isSystem(String name) {
            return SYSTEM.matcher(name).matches();
        }

        private static boolean isLabel(String name) {
            return LABEL.matcher(name).matches();
        }

        private static boolean isBaseException(String name) {
            return BASE_EXCEPTION.matcher(name).matches();
        }
    }

    /**
     * Resolves a single name against the static table of built-in scalar types and void, gated by
     * version.
     */
    class NamedScalarOrVoid extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new NamedScalarOrVoid();

        private NamedScalarOrVoid() {
        }

        /**
         * Examples: {@code Date}, {@code List}, {@code void}
         */
        @Override
        public TypeInfo lookup(SymbolResolverImpl symbols, TypeInfo referencingType, final List<String> typeName) {
            assert typeName.size() == 1;

            // A name missing from the table ends this rule with null.
            TypeInfo type = TypeInfoTables.TYPES_BY_APEX_NAME.get(typeName.get(0));
            if (type == null) {
                return null;
            }

            Version version = referencingType.getCodeUnitDetails().getVersion();
            // A type whose minimum version is later than the referencing code unit's version is
            // treated as not found. For example, a type with a minimum version above the unit's
            // version returns null, even though the table holds it.
            return version.isGreaterThanOrEqual(type.getBasicType().getMinVersion()) ? type : null;
        }
    }

    /**
     * Resolves a single bare name as an SObject type through the symbol provider.
     */
    class SObject extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new SObject();

        private SObject() {
        }

        /**
         * Examples: {@code Account}
         */
        @Override
        public TypeInfo lookup(SymbolResolverImpl symbols, TypeInfo referencingType, final List<String> typeName) {
            assert typeName.size() == 1;
            return symbols.getSymbolProvider().getSObjectType(referencingType, typeName.get(0));
        }
    }

    /**
     * Resolves "Schema.X" to the SObject named X.
     */
    class SchemaSObject extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new SchemaSObject();

        private SchemaSObject() {
        }

        @Override
        public TypeInfo lookup(SymbolResolverImpl symbols, TypeInfo referencingType, final List<String> typeName) {
            assert typeName.size() == 2;

            // Only a first part equal to Schema, ignoring case, qualifies. The second part then
            // goes to the same SObject lookup that the one-part SObject rule uses.
            if (typeName.get(0).equalsIgnoreCase(Namespaces.SCHEMA.toString())) {
                return symbols.getSymbolProvider().getSObjectType(referencingType, typeName.get(1));
            }

            return null;
        }
    }

    /**
     * Resolves a single name inside the Schema namespace.
     */
    class SchemaNamespace extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new SchemaNamespace();

        private SchemaNamespace() {
        }

        @Override
        public TypeInfo lookup(SymbolResolverImpl symbols, TypeInfo referencingType, final List<String> typeName) {
            assert typeName.size() == 1;
            // Tries the Schema-qualified name first; if that finds nothing, it falls back to the
            // built-in path for Schema.
            TypeInfo type = symbols.find(referencingType, TypeNameUtil.toNamespaceLower(Namespaces.SCHEMA, typeName.get(0)));
            if (type != null) {
                return type;
            }
            return Util.lookupInBuiltInNamespace(symbols, referencingType, Namespaces.SCHEMA, typeName.get(0));
        }
    }

    /**
     * Resolves a single name as a type argument of the referencing generic type, for example T
     * inside Foo<T>.
     */
    class ArgumentType extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new ArgumentType();

        private ArgumentType() {
        }

        /**
         * Examples: {@code T}
         */
        @Override
        public TypeInfo lookup(SymbolResolverImpl symbols, TypeInfo referencingType, final List<String> typeName) {
            assert typeName.size() == 1;
            // In a static context type arguments are not reachable, so this returns null. An
            // absent static context counts as non-static.
            if (symbols.staticContext().exists() && symbols.staticContext().get()) {
                return null;
            }

            // The visitor's default case returns null for every non-generic type. For a
            // GenericTypeInfo, it returns the first type argument whose Apex name equals the name
            // ignoring case, or null when none does.
            return referencingType.accept(new TypeInfoVisitor.Default<TypeInfo>() {
                @Override
                protected TypeInfo _default(TypeInfo type) {
                    return null;
                }

                @Override
                public TypeInfo visit(GenericTypeInfo type) {
                    return Iterables.find(type.getTypeArguments(), new Predicate<TypeInfo>() {
                        @Override
                        public boolean apply(TypeInfo argumentTypeInfo) {
                            return argumentTypeInfo.getApexName().equalsIgnoreCase(typeName.get(0));
                        }
                    }, null);
                }
            });
        }
    }

    /**
     * Resolves a single name as a direct inner type of the referencing type itself.
     */
    class InnerClassOfCurrentClass extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new InnerClassOfCurrentClass();

        private InnerClassOfCurrentClass() {
        }

        /**
         * Examples: {@code InnerTypeName}, resolved as an inner type of the referencing class
         */
        @Override
        public TypeInfo lookup(SymbolResolverImpl symbols, TypeInfo referencingType, final List<String> typeName) {
            assert typeName.size() == 1;

            // The candidate is built from the referencing type's byte code name and looked up with
            // symbols.get, which takes no referencing type, unlike the find calls used elsewhere.
            String innerTypeName = TypeNameUtil.toInnerTypeLower(referencingType.getByteCodeName(), typeName.get(0));
            return symbols.get(innerTypeName);
        }
    }

    /**
     * Resolves a single name as an inner type of the outermost class, for code that sits inside a
     * nested type.
     */
    class InnerClassOfEnclosingClass extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new InnerClassOfEnclosingClass();

        private InnerClassOfEnclosingClass() {
        }

        /**
         * Resolves a simple name as an inner type of the top-level class enclosing the referencing type.
         */
        @Override
        public TypeInfo lookup(SymbolResolverImpl symbols, TypeInfo referencingType, final List<String> typeName) {
            assert typeName.size() == 1;

            if (TypeInfoUtil.isTopLevel(referencingType)) {
                // Top-level types can't be a nested class.
                return null;
            }

            // Jumps straight to the top-level ancestor, so only that class's direct inner types
            // are searched, not those of any class in between.
            TypeInfo currentType = TypeInfoUtil.getTopLevel(referencingType);
            String innerTypeName = TypeNameUtil.toInnerTypeLower(currentType.getByteCodeName(), typeName.get(0));
            return symbols.get(innerTypeName);
        }
    }

    /**
     * Resolves a single name as an inner type inherited from the referencing type's chain of super
     * types.
     */
    class InnerClassOfParentClass extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new InnerClassOfParentClass();

        private InnerClassOfParentClass() {
        }

        /**
         * Resolves a simple name as an inner type of one of the referencing type's super types.
         */
        @Override
        public TypeInfo lookup(SymbolResolverImpl symbols, TypeInfo referencingType, final List<String> typeName) {
            assert typeName.size() == 1;

            // The super type chain cannot be walked until the parents are resolved, so this
            // returns null.
            if (!referencingType.parents().isResolved()) {
                // referencingType is still extending.
                return null;
            }

            TypeInfo currentType = referencingType.parents().superType();
            // Walks upward until superType() returns null, and the first match wins. An inner
            // class of the nearest super type therefore shadows a same-named one further up.
            while (currentType != null) {
                String innerTypeName = TypeNameUtil.toInnerTypeLower(currentType.getByteCodeName(), typeName.get(0));
                TypeInfo foundTypeInfo = symbols.find(referencingType, innerTypeName);
                if (foundTypeInfo != null) {
                    return foundTypeInfo;
                }

                currentType = currentType.parents().superType();
            }
            return null;
        }
    }

    /**
     * Resolves a single name as a top-level user-defined type in the referencing type's own
     * namespace.
     */
    class TopLevelUdtInSameNamespace extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new TopLevelUdtInSameNamespace();

        private TopLevelUdtInSameNamespace() {
        }

        /**
         * Examples: {@code Foo} --> looked up as {@code ns.Foo}
         */
        @Override
        public TypeInfo lookup(SymbolResolverImpl symbols, TypeInfo referencingType, final List<String> typeName) {
            assert typeName.size() == 1;

            // For a referencing type in namespace ns, "Foo" becomes the lowercased ns-qualified
            // name of Foo.
            String candidateName = TypeNameUtil.toNamespaceLower(referencingType.getNamespace(), typeName.get(0));
            return symbols.find(referencingType, candidateName);
        }
    }

    /**
     * Resolves a single name as a System type. Three lookups run in order, and the first non-null
     * result wins.
     */
    class SystemNamespace extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new SystemNamespace();

        private SystemNamespace() {
        }

        /**
         * Examples: {@code UtilityClass} --> looked up as {@code System.UtilityClass}
         */
        @Override
        public TypeInfo lookup(SymbolResolverImpl symbols, TypeInfo referencingType, final List<String> typeName) {
            assert typeName.size() == 1;
            // First, the name qualified by System among the resolver's types.
            TypeInfo type = symbols.find(referencingType, TypeNameUtil.toNamespaceLower(Namespaces.SYSTEM, typeName.get(0)));
            if (type != null) {
                return type;
            }

            // Second, the same name under the built-in path prefix.
            type = Util.lookupInBuiltInNamespace(symbols, referencingType, Namespaces.SYSTEM, typeName.get(0));
            if (type != null) {
                return type;
            }

            // Last, the name under the built-in System exception path, passed through without
            // lowercasing.
            return Util.lookupInBuiltInException(symbols, referencingType, Namespaces.SYSTEM, typeName.get(0));
        }
    }

    /**
     * Resolves "X.Name" as System.Name, with a version-dependent check on the first part.
     */
    class TwoPartSystemNamespace extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new TwoPartSystemNamespace();

        private TwoPartSystemNamespace() {
        }

        @Override
        public TypeInfo lookup(SymbolResolverImpl symbols, TypeInfo referencingType, final List<String> typeName) {
            assert typeName.size() == 2;

            // Code older than V156 ignores the first part entirely, so "Anything.Foo" in such code
            // resolves like "System.Foo". From V156 on, the first part must be System, ignoring
            // case.
            if (referencingType.getCodeUnitDetails().getVersion().isLessThan(Version.V156)
                    || typeName.get(0).equalsIgnoreCase(Namespaces.SYSTEM.toString())) {
                // Keeps only the second part, so that the single-part assertion in SystemNamespace
                // holds.
                List<String> subList = typeName.subList(1, 2);
                return SystemNamespace.INSTANCE.lookup(symbols, referencingType, subList);
            }

            return null;
        }
    }

    /**
     * Resolves "X.Outer.Inner" as an inner class in System, using the same version check as the
     * two-part rule.
     */
    class ThreePartSystemNamespace extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new ThreePartSystemNamespace();

        private ThreePartSystemNamespace() {
        }

        @Override
        public TypeInfo lookup(SymbolResolverImpl symbols, TypeInfo referencingType, final List<String> typeName) {
            assert typeName.size() == 3;

            // Same version rule as the two-part case; the two remaining parts are passed on to the
            // System inner class rule.
            if (typeName.get(0).equalsIgnoreCase(Namespaces.SYSTEM.toString())
                    || referencingType.getCodeUnitDetails().getVersion().isLessThan(Version.V156)) {
                // The lookup it forwards to takes two parts, an outer and an inner name.
                List<String> subList = typeName.subList(1, 3);
                // Drops the first part, so the inner-class rule receives exactly two parts.
                return InnerClassInSystemNamespace.INSTANCE.lookup(symbols, referencingType, subList);
            }
            return null;
        }
    }

    /**
     * Resolves a single name directly under the built-in path.
     */
    class BuiltInNamespace extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new BuiltInNamespace();

        private BuiltInNamespace() {
        }

        /**
         * Examples: {@code SavePoint} --> Converts to {@code SavePoint}
         */
        @Override
        public TypeInfo lookup(SymbolResolverImpl symbols, TypeInfo referencingType, final List<String> typeName) {
            assert typeName.size() == 1;
            // Passes the empty namespace rather than System, so the name is not qualified by
            // System on the built-in path.
            return Util.lookupInBuiltInNamespace(symbols, referencingType, Namespaces.EMPTY, typeName.get(0));
        }
    }

    /**
     * Resolves a two-part VF component name, where the component belongs to the referencing type's
     * namespace.
     */
    class VfComponentTypeTwo extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new VfComponentTypeTwo();

        private VfComponentTypeTwo() {
        }

        @Override
        public TypeInfo lookup(SymbolResolverImpl symbols, TypeInfo referencingType, final List<String> typeName) {
            assert typeName.size() == 2;

            // The first part is parsed into a Namespace and compared with the VF component
            // namespace. It is only consulted when the access check in Util passes.
            Namespace outerNamespace = Namespaces.parse(typeName.get(0));

            if (Util.hasVfComponentTypes(symbols, referencingType) && Namespaces.VF_COMPONENT.equals(outerNamespace)) {
                // No namespace is given in a two-part name, so the component is looked up in the
                // referencing type's own namespace.
                Namespace innerNamespace = referencingType.getNamespace();
                return symbols.getSymbolProvider().getVfComponentType(symbols, referencingType, innerNamespace, typeName.get(1));
            }

            return null;
        }
    }

    /**
     * Resolves a three-part VF component name whose middle part names the component's namespace.
     */
    class VfComponentTypeThree extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new VfComponentTypeThree();

        private VfComponentTypeThree() {
        }

        @Override
        public TypeInfo lookup(SymbolResolverImpl symbols, TypeInfo referencingType, final List<String> typeName) {
            assert typeName.size() == 3;

            Namespace outerNamespace = Namespaces.parse(typeName.get(0));

            if (Util.hasVfComponentTypes(symbols, referencingType) && Namespaces.VF_COMPONENT.equals(outerNamespace)) {
                final Namespace myNamespace = Namespaces.parse(typeName.get(1));
                // A middle part that parses to the VF namespace stands for the referencing type's
                // own namespace; any other middle part is used as the namespace as written.
                final Namespace innerNamespace = Namespaces.VF.equals(myNamespace) ? referencingType.getNamespace() : myNamespace;
                return symbols.getSymbolProvider().getVfComponentType(symbols, referencingType, innerNamespace, typeName.get(2));
            }

            return null;
        }
    }

    /**
     * Resolves "flow.interview.Name" to a flow interview type in the referencing type's namespace.
     */
    class FlowInterviewTypeThree extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new FlowInterviewTypeThree();

        private FlowInterviewTypeThree() {
        }

        // flow.interview.InterviewName
        @Override
        public TypeInfo lookup(SymbolResolverImpl symbols, TypeInfo referencingType, final List<String> typeName) {
            assert typeName.size() == 3;

            Namespace outerNamespace = Namespaces.parse(typeName.get(0));
            // The first part is compared with equalsGlobal rather than equals. The second part
            // must be "interview", ignoring case.
            if (Namespaces.FLOW.equalsGlobal(outerNamespace) && "interview".equalsIgnoreCase(typeName.get(1))) {
                Namespace namespace = referencingType.getNamespace();
                return symbols.getSymbolProvider().getFlowInterviewType(symbols, namespace, typeName.get(2));
            }

            return null;
        }
    }

    /**
     * Resolves "flow.interview.ns.Name", where the namespace is given explicitly.
     */
    class FlowInterviewTypeFour extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new FlowInterviewTypeFour();

        private FlowInterviewTypeFour() {
        }

        // flow.interview.Namespace.InterviewName
        @Override
        public TypeInfo lookup(SymbolResolverImpl symbols, TypeInfo referencingType, final List<String> typeName) {
            assert typeName.size() == 4;

            Namespace outerNamespace = Namespaces.parse(typeName.get(0));
            if (Namespaces.FLOW.equalsGlobal(outerNamespace) && "interview".equalsIgnoreCase(typeName.get(1))) {
                // The third part supplies the namespace, in place of the referencing type's
                // namespace used by the three-part rule.
                Namespace namespace = Namespaces.parse(typeName.get(2));
                return symbols.getSymbolProvider().getFlowInterviewType(symbols, namespace, typeName.get(3));
            }

            return null;
        }
    }

    /**
     * Resolves "Outer.Inner" as an inner class in the referencing type's namespace.
     */
    class InnerClassInSameNamespace extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new InnerClassInSameNamespace();

        private InnerClassInSameNamespace() {
        }

        /**
         * Examples: {@code Outer.Inner} --> Converts to {@code ns.Outer.Inner}
         */
        @Override
        public TypeInfo lookup(SymbolResolverImpl symbols, TypeInfo referencingType, final List<String> typeName) {
            assert typeName.size() == 2;
            Namespace namespace = referencingType.getNamespace();
            String candidateName = TypeNameUtil.toInnerTypeLower(typeName.get(0), typeName.get(1));
            // The namespace qualifier is added only when the referencing type has a namespace.
            // Otherwise the bare lowercased outer-inner name is looked up.
            if (!Namespace.isEmptyOrNull(namespace)) {
                candidateName = TypeNameUtil.toNamespaceLower(namespace, candidateName);
            }

            return symbols.find(referencingType, candidateName);
        }
    }

    /**
     * Resolves "Outer.Inner" as an inner class of a System type; ThreePartSystemNamespace also
     * forwards here.
     */
    class InnerClassInSystemNamespace extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new InnerClassInSystemNamespace();

        private InnerClassInSystemNamespace() {
        }

        @Override
        public TypeInfo lookup(SymbolResolverImpl symbols, TypeInfo referencingType, List<String> typeName) {
            assert typeName.size() == 2;
            // Always qualifies with System, whatever the referencing type's namespace is.
            String candidateName = TypeNameUtil.toNamespaceLower(
                    Namespaces.SYSTEM,
                    TypeNameUtil.toInnerTypeLower(typeName.get(0), typeName.get(1)));

            return symbols.find(referencingType, candidateName);
        }
    }

    /**
     * Resolves "ns.Type" as a top-level type in the namespace named by the first part.
     */
    class NamespaceAndTopLevelUdt extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new NamespaceAndTopLevelUdt();

        private NamespaceAndTopLevelUdt() {
        }

        @Override
        // Example: global.outer
        // Example: global.UserDefinedTypeName
        // Example: mynamespace.OuterClassName
        public TypeInfo lookup(SymbolResolverImpl symbols, TypeInfo referencingType, List<String> typeName) {
            assert typeName.size() == 2;

            // The first part is used as a plain string namespace, without Namespaces.parse, so
            // "global" is qualified the same way as any other namespace name.
            String candidateName = TypeNameUtil.toNamespaceLower(typeName.get(0), typeName.get(1));
            return symbols.find(referencingType, candidateName);
        }
    }

    /**
     * Maps "System.System.<exception name>" to the shared EXCEPTION type.
     */
    class PreV148SystemSystemException extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new PreV148SystemSystemException();

        private PreV148SystemSystemException() {
            // Unlike most rules here, this one passes null and Version.V148 to the base
            // constructor instead of using the no-argument form.
            super(null, Version.V148);
        }

        @Override
        public TypeInfo lookup(SymbolResolverImpl symbols, TypeInfo referencingType, final List<String> typeName) {
            assert typeName.size() == 3;

            // Any third part that TypeNameUtil accepts as an exception name yields the one shared
            // TypeInfos.EXCEPTION. For example, System.System.DmlException resolves to that shared
            // type, not to a DmlException type.
            return Util.isSystem(typeName.get(0)) && Util.isSystem(typeName.get(1)) && TypeNameUtil.isException(typeName.get(2))
                    ? TypeInfos.EXCEPTION
                    : null;
        }
    }

    /**
     * Resolves "ns.Outer.Inner" with an explicit namespace.
     */
    class NamespaceOuterInner extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new NamespaceOuterInner();

        private NamespaceOuterInner() {
        }

        @Override
        // Example: myNs.myOuter.myInner
        public TypeInfo lookup(SymbolResolverImpl symbols, TypeInfo referencingType, List<String> typeName) {
            assert typeName.size() == 3;

            // The inner name is built first and then namespace-qualified; the first part is not
            // parsed.
            String candidateName = TypeNameUtil.toNamespaceLower(typeName.get(0), TypeNameUtil.toInnerTypeLower(typeName.get(1), typeName.get(2)));
            return symbols.find(referencingType, candidateName);
        }
    }

    /**
     * Resolves "global.module.Class", where the first two parts together form one namespace.
     */
    class GlobalModuleOuter extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new GlobalModuleOuter();

        private GlobalModuleOuter() {
        }

        @Override
        // Example: global.moduleName.myClass
        public TypeInfo lookup(SymbolResolverImpl symbols, TypeInfo referencingType, List<String> typeName) {
            assert typeName.size() == 3;

            // Namespaces.parse combines both parts into one Namespace, and its lowercased name
            // qualifies the class.
            Namespace namespace = Namespaces.parse(typeName.get(0), typeName.get(1));
            String candidateName = TypeNameUtil.toNamespaceLower(namespace.getNameLower(), typeName.get(2));
            return symbols.find(referencingType, candidateName);
        }
    }

    /**
     * Four-part form of the rule above, with an outer and an inner class after the two namespace
     * parts.
     */
    class GlobalModuleOuterInner extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new GlobalModuleOuterInner();

        private GlobalModuleOuterInner() {
        }

        @Override
        // Example: global.moduleName.myOuter.myInner
        public TypeInfo lookup(SymbolResolverImpl symbols, TypeInfo referencingType, List<String> typeName) {
            assert typeName.size() == 4;

            Namespace namespace = Namespaces.parse(typeName.get(0), typeName.get(1));
            String candidateName = TypeNameUtil.toNamespaceLower(namespace.getNameLower(), TypeNameUtil.toInnerTypeLower(typeName.get(2), typeName.get(3)));
            return symbols.find(referencingType, candidateName);
        }
    }

    /**
     * Resolves "ns.Name" on the built-in path, with a second try for System.
     */
    class BuiltInType extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new BuiltInType();

        private BuiltInType() {
        }

        @Override
        // Examples: someNs.SomeClass
        public TypeInfo lookup(SymbolResolverImpl symbols, TypeInfo referencingType, List<String> typeName) {
            assert typeName.size() == 2;

            // First tries the namespace-qualified, lowercased name under the built-in prefix.
            String candidateName = "com/salesforce/api/" + TypeNameUtil.toNamespaceLower(typeName.get(0), typeName.get(1));
            TypeInfo type = symbols.find(referencingType, candidateName);
            if (type != null) {
                return type;
            }

            // For a System first part, it retries with the second part alone under the prefix,
            // without lowercasing. For example, System.Foo also tries "com/salesforce/api/Foo".
            if (Util.isSystem(typeName.get(0))) {
                return symbols.find(referencingType, "com/salesforce/api/" + typeName.get(1));
            }

            return null;
        }
    }

    /**
     * Resolves two-part System exception names.
     */
    class TwoPartSystemExceptions extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new TwoPartSystemExceptions();

        private TwoPartSystemExceptions() {
        }

        @Override
        // Examples: System.exception, System.someException
        public TypeInfo lookup(SymbolResolverImpl symbols, TypeInfo referencingType, List<String> typeName) {
            assert typeName.size() == 2;

            if (Util.isSystem(typeName.get(0))) {
                // The bare name Exception is checked first, so it gets the shared EXCEPTION type
                // and skips the path lookup. Other names that TypeNameUtil accepts as exceptions
                // are looked up under the System exception path.
                if (Util.isBaseException(typeName.get(1))) {
                    return TypeInfos.EXCEPTION;
                } else if (TypeNameUtil.isException(typeName.get(1))) {
                    return Util.lookupInBuiltInException(symbols, referencingType, Namespaces.SYSTEM, typeName.get(1));
                }
            }
            return null;
        }
    }

    class ApexPagesMappedTypes extends TypeNameResolveRule {
        /**
         * The instance is typed as ApexPagesMappedTypes rather than as the base rule type.
         */
        public static final ApexPagesMappedTypes INSTANCE = new ApexPagesMappedTypes();

        private ApexPagesMappedTypes() {
        }

        @Override
        // Example: ApexPages.SomeClass
        public TypeInfo lookup(SymbolResolverImpl symbols, TypeInfo referencingType, List<String> typeName) {
            assert typeName.size() == 2;

            // The ApexPages prefix is matched ignoring case, and the second part is looked up as a
            // built-in System type.
            if (typeName.get(0).equalsIgnoreCase("ApexPages")) {
                return Util.lookupInBuiltInNamespace(symbols, referencingType, Namespaces.SYSTEM, typeName.get(1));
            }
            return null;
        }
    }

    /**
     * Maps the single name ArrayException onto the System list exception.
     */
    class ArrayException extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new ArrayException();

        private ArrayException() {
        }

        @Override
        // ArrayException --> system listexception
        public TypeInfo lookup(SymbolResolverImpl symbols, TypeInfo referencingType, List<String> typeName) {
            assert typeName.size() == 1;

            // Matching ignores case. The target name is passed already lowercased, because the
            // System exception path takes the name as given.
            return "ArrayException".equalsIgnoreCase(typeName.get(0))
                    ? Util.lookupInBuiltInException(symbols, referencingType, Namespaces.SYSTEM, "listexception")
                    : null;
        }
    }

    /**
     * Maps "system.arrayException" onto the System list exception.
     */
    class Pre148SystemArrayException extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new Pre148SystemArrayException();

        private Pre148SystemArrayException() {
            // Like PreV148SystemSystemException, this rule passes null and a version to the base
            // constructor, here Version.V146.
            super(null, Version.V146);
        }

        @Override
        // system.arrayException --> system.listexception
        public TypeInfo lookup(SymbolResolverImpl symbols, TypeInfo referencingType, List<String> typeName) {
            assert typeName.size() == 2;

            // Both parts are compared ignoring case, and the result is the same list exception
            // lookup as the one-part ArrayException rule.
            return "system".equalsIgnoreCase(typeName.get(0)) && "arrayException".equalsIgnoreCase(typeName.get(1))
                    ? Util.lookupInBuiltInException(symbols, referencingType, Namespaces.SYSTEM, "listexception")
                    : null;
        }
    }

    /**
     * Resolves the single name Label to the labels of the empty namespace.
     */
    class Label extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new Label();

        private Label() {
        }

        /**
         * Examples: {@code Label}
         */
        @Override
        public TypeInfo lookup(SymbolResolverImpl symbols, TypeInfo referencingType, final List<String> typeName) {
            assert typeName.size() == 1;

            // Uses the whole-name, case-insensitive Label pattern, so "LABEL" matches but "Labels"
            // does not.
            return Util.isLabel(typeName.get(0)) ? symbols.getLabelTypeInfo(Namespaces.EMPTY) : null;
        }
    }

    /**
     * Resolves "Label.ns" to the label type of the namespace in the second part.
     */
    class LabelNamespace extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new LabelNamespace();

        private LabelNamespace() {
        }

        @Override
        public TypeInfo lookup(SymbolResolverImpl symbols, TypeInfo referencingType, final List<String> typeName) {
            assert typeName.size() == 2;

            // The second part is parsed into a Namespace before the label type is fetched.
            return Util.isLabel(typeName.get(0)) ? symbols.getLabelTypeInfo(Namespaces.parse(typeName.get(1))) : null;
        }
    }

    /**
     * Resolves "System.Label" to the same label type as the bare Label rule.
     */
    class SystemLabel extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new SystemLabel();

        private SystemLabel() {
        }

        /**
         * Examples: {@code System.Label}
         */
        @Override
        public TypeInfo lookup(SymbolResolverImpl symbols, TypeInfo referencingType, final List<String> typeName) {
            assert typeName.size() == 2;

            // Both parts must match their patterns in full; either mismatch returns null.
            return Util.isSystem(typeName.get(0)) && Util.isLabel(typeName.get(1))
                    ? symbols.getLabelTypeInfo(Namespaces.EMPTY)
                    : null;
        }
    }

    /**
     * Resolves "System.Label.ns" to the labels of the namespace in the third part.
     */
    class SystemLabelNamespace extends TypeNameResolveRule {
        public static final TypeNameResolveRule INSTANCE = new SystemLabelNamespace();

        private SystemLabelNamespace() {
        }

        /**
         * Examples: {@code System.Label.ns}, the labels of namespace {@code ns}
         */
        @Override
        public TypeInfo lookup(SymbolResolverImpl symbols, TypeInfo referencingType, final List<String> typeName) {
            assert typeName.size() == 3;

            // This is the three-part counterpart of LabelNamespace: the namespace part is parsed
            // the same way after both prefix parts match.
            return Util.isSystem(typeName.get(0)) && Util.isLabel(typeName.get(1))
                    ? symbols.getLabelTypeInfo(Namespaces.parse(typeName.get(2)))
                    : null;
        }
    }
}
