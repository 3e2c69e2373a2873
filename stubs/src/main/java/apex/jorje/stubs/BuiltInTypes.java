package apex.jorje.stubs;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.bcl.ExceptionMethods;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.JavaMethodTable;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableImpl;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.JavaTypeMethodTableInitializer;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.JavaTypeInfoUtil;
import apex.jorje.stubs.system.Database;
import apex.jorje.stubs.system.System;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * Stands in for the host: the built-in types it serves by name under com/salesforce/api/.
 * <ul>
 * <li>The system classes a caller's code uses (System, Database), written as plain Java classes in
 * apex.jorje.stubs.system and bound to Apex names through the project's own Java binding
 * (JavaTypeInfoUtil, JavaTypeMethodTableInitializer). An alias gives an Apex method name that is a
 * Java keyword (System.assert) and is emitted as a call to the Java method behind it.</li>
 * <li>The platform base classes the compiler asks for by name (the lookup names of
 * InternalTypeInfos.APEX_OBJECT and APEX_EXCEPTION), with the constructors and methods every user
 * class and exception inherits.</li>
 * </ul>
 */
final class BuiltInTypes {
    static final String PREFIX = "com/salesforce/api/";

    static final TypeInfo SYSTEM = javaBacked(InternalTypeInfos.SYSTEM, System.class,
            ImmutableMap.of("assert", "assertTrue"));
    static final TypeInfo DATABASE = javaBacked(InternalTypeInfos.DATABASE, Database.class,
            ImmutableMap.<String, String>of());
    static final TypeInfo APEX_BASE_CLASS = platform(InternalTypeInfos.APEX_OBJECT, InternalTypeInfos.PARENT_OBJECT,
            Initializers.memoize(new Initializer<MethodTable, TypeInfo>() {
                @Override
                public MethodTable get(TypeInfo type) {
                    MethodTable methods = new MethodTableImpl();
                    methods.addNoDuplicatesAllowed(StandardMethodInfo.builder()
                            .setDefiningType(type)
                            .setName("<init>")
                            .setReturnType(TypeInfos.VOID)
                            .setModifiers(ModifierGroups.GLOBAL)
                            .setGenerated(Generated.BUILT_IN)
                            .setConstructor()
                            .build());
                    // Object's equals, hashCode and toString, which every user class inherits.
                    for (MethodInfo method : TypeInfos.OBJECT.methods().all()) {
                        methods.addNoDuplicatesAllowed(method);
                    }
                    return methods.resolve();
                }
            }));
    static final TypeInfo APEX_BASE_EXCEPTION = platform(InternalTypeInfos.APEX_EXCEPTION,
            InternalTypeInfos.PARENT_EXCEPTION, ExceptionMethods.METHODS);

    /**
     * By lower-case name under com/salesforce/api/, as the compiler looks them up.
     */
    static final Map<String, TypeInfo> BY_NAME = byName(SYSTEM, DATABASE, APEX_BASE_CLASS, APEX_BASE_EXCEPTION);

    private BuiltInTypes() {
    }

    private static Map<String, TypeInfo> byName(TypeInfo... types) {
        ImmutableMap.Builder<String, TypeInfo> builder = ImmutableMap.builder();
        for (TypeInfo type : types) {
            builder.put(PREFIX + type.getApexName().replace('.', '/').toLowerCase(), type);
        }
        return builder.build();
    }

    private static TypeInfo platform(InternalTypeInfo internal, Initializer<ParentTable, TypeInfo> parents,
            Initializer<MethodTable, TypeInfo> methods) {
        return StandardTypeInfoImpl.builder()
                .setApexName(internal.getApexName())
                .setByteCodeName(internal.getByteCodeName())
                .setNamespace(internal.getNamespace())
                .setBasicType(internal.getBasicType())
                .setModifiers(internal.getModifiers())
                .setParents(parents)
                .setMethods(methods)
                .buildResolved();
    }

    /**
     * Named as the compiler names the host's class (so Database calls count as DML in the
     * references, for instance), with the members of the Java class.
     */
    private static TypeInfo javaBacked(InternalTypeInfo internal, final Class<?> clazz,
            final Map<String, String> aliases) {
        final JavaTypeInfoUtil util = JavaTypeInfoUtil.get();
        TypeInfo javaType = util.createJava(clazz);
        return StandardTypeInfoImpl.builder()
                .setApexName(internal.getApexName())
                .setByteCodeName(internal.getByteCodeName())
                .setNamespace(Namespaces.EMPTY)
                .setBasicType(BasicType.JAVA)
                .setUnitType(javaType.getUnitType())
                .setModifiers(javaType.getModifiers())
                .setParents(javaType.parents())
                .setFields(FieldTable.EMPTY)
                .setMethods(Initializers.memoize(new Initializer<MethodTable, TypeInfo>() {
                    @Override
                    public MethodTable get(TypeInfo type) {
                        MethodTable javaMethods = new JavaTypeMethodTableInitializer(clazz, util).get(type);
                        JavaMethodTable methods = new JavaMethodTable();
                        for (MethodInfo method : javaMethods.all()) {
                            methods.addDuplicatesAllowed(method);
                        }
                        for (Map.Entry<String, String> alias : aliases.entrySet()) {
                            for (MethodInfo method : javaMethods.statics()) {
                                if (method.getName().equals(alias.getValue())) {
                                    MethodInfo aliased = StandardMethodInfo.builder()
                                            .setDefiningType(type)
                                            .setName(alias.getKey())
                                            .setReturnType(method.getReturnType())
                                            .setNamedParameterTypes(method.getParameterTypes())
                                            .setModifiers(method.getModifiers())
                                            .setGenerated(Generated.BUILT_IN)
                                            .build();
                                    // Emitted under the Java method's name.
                                    aliased.setCanonicalName(method.getName());
                                    methods.addDuplicatesAllowed(aliased);
                                }
                            }
                        }
                        return methods.resolve();
                    }
                }))
                .build();
    }
}
