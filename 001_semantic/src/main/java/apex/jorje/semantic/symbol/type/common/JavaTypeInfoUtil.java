/*
 * Translates between Java classes and Apex type infos in both directions. Java-to-Apex lookups
 * first use a fixed table that applies to every usage, then a parameter or return table chosen by
 * TypeUsage. mapType adds boxing, forced Java types and map, list and set fallbacks, and any class
 * still unmatched becomes a cached JavaTypeInfo from createJava. Apex-to-Java goes through
 * fromApexType, which loads the class named by the type's byte code name and memoizes the outcome.
 * One shared instance from get() holds all tables and caches, and addJavaToApexParamMapping can
 * extend the parameter table after construction.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroupBuilder;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.JavaTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.ReifiedTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoTables;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.base.Equivalence;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JavaTypeInfoUtil {

    /**
     * The single shared instance; the constructor is private, so every caller reaches the same
     * tables and caches through get().
     */
    private static final JavaTypeInfoUtil INSTANCE = new JavaTypeInfoUtil();

    /**
     * Keyed by Java class name and checked first for every usage, so an entry here hides any
     * parameter or return entry for the same name; several Java classes can share one Apex type,
     * as GregorianCalendar and Date both give DATE_TIME.
     */
    private final Map<String, TypeInfo> javaToApex;
    private final Map<String, TypeInfo> javaParamTypeToApex;
    /**
     * Checked for any usage other than AS_PARAMETER after javaToApex misses; the MapValue class
     * name maps to a string-to-string map here but to a string-to-object map in the parameter
     * table.
     */
    private final Map<String, TypeInfo> javaReturnTypeToApex;
    /**
     * Memo for fromApexType keyed by equivalence wrapper rather than TypeInfo identity; it holds
     * null for Apex types whose class could not be loaded.
     */
    private final Map<Equivalence.Wrapper<? extends TypeInfo>, Class<?>> apexToJava;
    /**
     * Cache for createJava keyed by the boxed class, so int.class and Integer.class share one
     * JavaTypeInfo; entries are never removed.
     */
    private final Map<Class<?>, TypeInfo> classToJavaType = Maps.newHashMap();

    private JavaTypeInfoUtil() {
        // Byte code names of Apex types are turned from slash form into the dotted form that
        // Class.getName returns, so the runtime classes behind DateTime, Date, Time, Id and Blob
        // resolve to those Apex types.
        javaToApex =
                ImmutableMap.<String, TypeInfo>builder()
                        .put(String.class.getName(), TypeInfos.STRING)
                        .put(Integer.class.getName(), TypeInfos.INTEGER)
                        .put(Long.class.getName(), TypeInfos.LONG)
                        .put(Double.class.getName(), TypeInfos.DOUBLE)
                        .put(BigDecimal.class.getName(), TypeInfos.DECIMAL)
                        .put(Boolean.class.getName(), TypeInfos.BOOLEAN)
                        .put(Object.class.getName(), TypeInfos.OBJECT)
                        .put("common.apex.runtime.ApexObject", TypeInfos.OBJECT)
                        .put("common.apex.runtime.ApexValue", TypeInfos.OBJECT)
                        .put(Void.class.getName(), TypeInfos.VOID)
                        .put(Pattern.class.getName(), InternalTypeInfos.SYSTEM_PATTERN)
                        .put(Matcher.class.getName(), InternalTypeInfos.SYSTEM_MATCHER)
                        .put(GregorianCalendar.class.getName(), TypeInfos.DATE_TIME)
                        .put(Date.class.getName(), TypeInfos.DATE_TIME)
                        .put(
                                TypeInfos.DATE_TIME.getByteCodeName().replace("/", "."),
                                TypeInfos.DATE_TIME)
                        .put(TypeInfos.DATE.getByteCodeName().replace("/", "."), TypeInfos.DATE)
                        .put(TypeInfos.TIME.getByteCodeName().replace("/", "."), TypeInfos.TIME)
                        .put(TypeInfos.ID.getByteCodeName().replace("/", "."), TypeInfos.ID)
                        .put("core.filemanager.ByteBlobValue", TypeInfos.BLOB)
                        .put(TypeInfos.BLOB.getByteCodeName().replace("/", "."), TypeInfos.BLOB)
                        .put("common.apex.runtime.SObjectRow", TypeInfos.SOBJECT)
                        .put(
                                "common.apex.visualforce.Component",
                                InternalTypeInfos.APEX_PAGES_COMPONENT)
                        .build();

        javaReturnTypeToApex =
                ImmutableMap.<String, TypeInfo>builder()
                        .put(
                                "common.apex.runtime.impl.MapValue",
                                ReifiedTypeInfos.STRING_TO_STRING_MAP)
                        .put(
                                "common.apex.runtime.impl.IMapValue",
                                ReifiedTypeInfos.STRING_TO_STRING_MAP)
                        .put(
                                "common.apex.runtime.bytecode.DeferredMarshalingMapValueImpl",
                                ReifiedTypeInfos.STRING_TO_STRING_MAP)
                        .build();

        // Copied into a HashMap because the ImmutableMap would reject the later put calls from
        // addJavaToApexParamMapping.
        javaParamTypeToApex =
                new HashMap<>(
                        ImmutableMap.<String, TypeInfo>builder()
                                .put("common.apex.runtime.ApexValue$EnumValue", InternalTypeInfos.ENUM)
                                .put("common.apex.runtime.ListValue", TypeInfos.LIST)
                                .put("common.apex.runtime.impl.SetValue", TypeInfos.SET)
                                .put(
                                        "common.apex.runtime.impl.MapValue",
                                        ReifiedTypeInfos.STRING_TO_OBJECT_MAP)
                                .build());

        apexToJava = new HashMap<>();

    }

    public static JavaTypeInfoUtil get() {
        return INSTANCE;
    }

    @SfdcCalled
    public void addJavaToApexParamMapping(Class<?> clazz, TypeInfo typeInfo) {
        // Adds or replaces a parameter-only mapping by class name; it has no effect for a class
        // already in javaToApex, since that table is checked first.
        javaParamTypeToApex.put(clazz.getName(), typeInfo);
    }

    /**
     * Returns null when neither the fixed table nor the usage-specific table has the exact class
     * name; no boxing happens here, so a primitive class matches nothing.
     */
    public TypeInfo fromJavaType(Class<?> clazz, TypeUsage usage) {
        TypeInfo type = javaToApex.get(getClassName(clazz));
        return type != null
                ? type
                : (usage == TypeUsage.AS_PARAMETER
                        ? javaParamTypeToApex.get(getClassName(clazz))
                        : javaReturnTypeToApex.get(getClassName(clazz)));
    }

    /**
     * Besides the pairs listed below, void maps to Void; any other class, including a wrapper,
     * comes back unchanged.
     */
    public Class<?> getBoxedType(Class<?> clazz) {
        /**
         * @formatter:off
         * * boolean (Boolean) * char (Character) * byte (Byte) * short (Short) * int (Integer) *
         * long (Long) * float (Float) * double (Double)
         * @formatter:on
         */
        if (clazz == byte.class) {
            return Byte.class;
        }
        if (clazz == short.class) {
            return Short.class;
        }
        if (clazz == char.class) {
            return Character.class;
        }
        if (clazz == int.class) {
            return Integer.class;
        }
        if (clazz == long.class) {
            return Long.class;
        }
        if (clazz == float.class) {
            return Float.class;
        }
        if (clazz == double.class) {
            return Double.class;
        }
        if (clazz == boolean.class) {
            return Boolean.class;
        }
        if (clazz == void.class) {
            return Void.class;
        }
        return clazz;
    }

    /**
     * Uses the parameter tables on the class exactly as given and falls back to the cached
     * JavaTypeInfo from createJava when they have no entry.
     */
    public TypeInfo getOrCreate(Class<?> clazz) {
        TypeInfo type = fromJavaType(clazz, TypeUsage.AS_PARAMETER);
        if (type == null) {
            return get().createJava(clazz);
        }

        return type;
    }

    /**
     * Resolution order: forced Java types, then the tables on the boxed class, then map, list and
     * set by assignability, then ObjectInstance, then createJava. For example int.class boxes to
     * Integer and gives INTEGER, while an ArrayList gets its own JavaTypeInfo as a return type but
     * a list of Object as a parameter.
     */
    public TypeInfo mapType(Class<?> clazz, TypeUsage usedAs) {
        String className = getClassName(clazz);

        // These types keep their own Java type info instead of an Apex mapping.
        if (Pattern.class.equals(clazz)
                || Matcher.class.equals(clazz)
                || "common.apex.visualforce.Component".equals(className)
                || "common.apex.runtime.ApexValue".equals(className)
                || "common.apex.runtime.ApexObject".equals(className)) {
            // This check has to come before the table lookup, which would otherwise map these five
            // classes to SYSTEM_PATTERN, SYSTEM_MATCHER, APEX_PAGES_COMPONENT or OBJECT.
            return createJava(clazz);
        }

        TypeInfo apexType = fromJavaType(getBoxedType(clazz), usedAs);
        if (apexType != null) {
            return apexType;
        }

        // Note: is assignable from, not instance of
        if (Map.class.isAssignableFrom(clazz)) {
            // Any Map implementation is treated as keyed by string: parameters accept object
            // values and return values are string-to-string, matching the MapValue entries in the
            // two tables.
            return usedAs == TypeUsage.AS_PARAMETER
                    ? ReifiedTypeInfos.STRING_TO_OBJECT_MAP
                    : ReifiedTypeInfos.STRING_TO_STRING_MAP;
        }
        // Checked after Map, so a class that implements both Map and List is treated as a map.
        if (List.class.isAssignableFrom(clazz)) {
            return usedAs == TypeUsage.AS_PARAMETER
                    ? GenericTypeInfoFactory.createList(TypeInfos.OBJECT)
                    : createJava(clazz);
        }
        if (Set.class.isAssignableFrom(clazz)) {
            return usedAs == TypeUsage.AS_PARAMETER
                    ? GenericTypeInfoFactory.createSet(TypeInfos.OBJECT)
                    : createJava(clazz);
        }

        if ("apex.bytecodeinterpreter.ObjectInstance".equals(className)) {
            return TypeInfos.OBJECT;
        }

        return createJava(clazz);
    }

    /**
     * Maps every class as a parameter type and keeps input order in an immutable list.
     */
    public List<TypeInfo> mapTypes(List<Class<?>> clazzes) {
        ImmutableList.Builder<TypeInfo> builder = ImmutableList.builder();
        for (Class<?> clazz : clazzes) {
            builder.add(mapType(clazz, TypeUsage.AS_PARAMETER));
        }
        return builder.build();
    }

    /**
     * Returns null only for a null class and VOID for void or Void; otherwise it creates a
     * JavaTypeInfo on the first request for the boxed class and returns the cached one afterwards.
     */
    public TypeInfo createJava(Class<?> clazz) {
        if (clazz == null) {
            return null;
        }

        Class boxedClass = getBoxedType(clazz);
        if (Void.class.equals(boxedClass)) {
            return TypeInfos.VOID;
        }

        TypeInfo type = classToJavaType.get(boxedClass);
        if (type == null) {
            type = JavaTypeInfo.create(boxedClass);
            classToJavaType.put(boxedClass, type);
        }

        return type;
    }

    public String getClassName(Class clazz) {
        return clazz.getName();
    }

    /**
     * Duplicates collapse because the result is a HashSet, and a null class contributes a null
     * element.
     */
    public Set<TypeInfo> createJava(Class<?>... clazzes) {
        Set<TypeInfo> retValue = new HashSet<>();
        for (Class<?> clazz : clazzes) {
            retValue.add(createJava(clazz));
        }
        return retValue;
    }

    /**
     * Returns null instead of throwing when the class cannot be found; Class.forName also
     * initializes the class it loads.
     */
    public Class lookupClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException x) {
            return null;
        }
    }

    /**
     * Adds each table modifier whose opcode shares a bit with the flags; with an opcode of 8 and
     * flags of 9, 9 & 8 = 8 > 0, so that modifier is added. GLOBAL is added whatever the flags
     * are.
     */
    public ModifierGroup createModifiers(int modifiers) {
        ModifierGroupBuilder builder = ModifierGroup.builder();
        for (ModifierTypeInfo modifier : TypeInfoTables.MODIFIER_TYPES.values()) {
            if ((modifier.getOpcode() & modifiers) > 0) {
                builder.addModifiers(modifier);
            }
        }

        // Every Java type is treated as global.
        builder.addModifiers(ModifierTypeInfos.GLOBAL);
        return builder.build();
    }

    public Class<?> fromApexType(TypeInfo apexType) {
        // containsKey is needed because a cached null must be told apart from a missing entry.
        if (apexToJava.containsKey(apexType.getEquivalenceWrapper())) {
            return apexToJava.get(apexType.getEquivalenceWrapper());
        } else {
            Class<?> clazz;
            try {
                // Converts the byte code name from slash to dot form, e.g. a/b/C becomes a.b.C,
                // and the class or null is then stored, so a failed load is attempted only once
                // per equivalent type.
                clazz = Class.forName(apexType.getByteCodeName().replace("/", "."));
            } catch (ClassNotFoundException x) {
                clazz = null;
            }
            apexToJava.put(apexType.getEquivalenceWrapper(), clazz);
            return clazz;
        }
    }

    /**
     * Chooses which fallback table fromJavaType uses and how mapType widens maps, lists and sets;
     * AS_RETURN is the path for any usage that is not AS_PARAMETER.
     */
    public static enum TypeUsage {
        AS_PARAMETER,
        AS_RETURN,
    }
}
