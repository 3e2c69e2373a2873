/*
 * Builds case-insensitive lookup tables of the predefined types once, during class initialization,
 * by reflecting over the public fields of constant holder types. The static block puts every
 * TypeInfo-typed field of TypeInfos into one table keyed by byte code name and one keyed by Apex
 * name. The two public helpers do the same for one class and one kind of key, filling the wrapper,
 * annotation and modifier tables. Any reflection or lookup failure is rethrown as
 * UnhandledException, which aborts initialization of this class.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.common.iterable.CaseInsensitiveMap;
import apex.jorje.services.exception.UnhandledException;

import java.lang.reflect.Field;
import java.util.Map;

public class TypeInfoTables {

    public static final Map<String, TypeInfo> TYPES_BY_BYTE_CODE_NAME;
    public static final Map<String, TypeInfo> TYPES_BY_APEX_NAME;
    public static final Map<String, ModifierOrAnnotationTypeInfo> ANNOTATION_TYPES;
    public static final Map<String, ModifierTypeInfo> MODIFIER_TYPES;
    public static final Map<String, TypeInfo> WRAPPER_TYPES;

    static {
        // getFields returns only public fields, inherited ones included, and constants of an
        // interface are all public static, so field.get(null) can read each of them.
        Field[] fields = TypeInfos.class.getFields();
        CaseInsensitiveMap.Builder<TypeInfo> byteCodeNameBuilder = CaseInsensitiveMap.builder();
        CaseInsensitiveMap.Builder<TypeInfo> apexNameBuilder = CaseInsensitiveMap.builder();
        for (Field field : fields) {
            // The filter is on the declared field type, so a field declared as a subtype such as
            // ScalarTypeInfo is included.
            if (TypeInfo.class.isAssignableFrom(field.getType())) {
                try {
                    TypeInfo type = (TypeInfo) field.get(null);

                    byteCodeNameBuilder.put(type.getByteCodeName(), type);
                    apexNameBuilder.put(type.getApexName(), type);
                } catch (Exception x) {
                    throw new UnhandledException("Error in table initialization", x);
                }
            }
        }

        // The Void type is also mapped under "void" in the byte code name table
        byteCodeNameBuilder.put("void", TypeInfos.VOID);

        // Both maps are built only after every put, including the void alias, so callers never see
        // a partial table.
        TYPES_BY_BYTE_CODE_NAME = byteCodeNameBuilder.build();
        TYPES_BY_APEX_NAME = apexNameBuilder.build();

        WRAPPER_TYPES = byteCodeNameMap(WrapperTypeInfos.class, TypeInfo.class);
        ANNOTATION_TYPES = apexNameMap(AnnotationTypeInfos.class, ModifierOrAnnotationTypeInfo.class);
        MODIFIER_TYPES = apexNameMap(ModifierTypeInfos.class, ModifierTypeInfo.class);
    }

    public static <T extends TypeInfo> Map<String, T> byteCodeNameMap(Class<?> clazz, Class<T> assignable) {
        Field[] fields = clazz.getFields();
        CaseInsensitiveMap.Builder<T> builder = CaseInsensitiveMap.builder();
        for (Field field : fields) {
            // Only fields whose declared type is assignable to the requested class are read, so
            // other constants in the same holder are skipped.
            if (assignable.isAssignableFrom(field.getType())) {
                try {
                    T type = assignable.cast(field.get(null));
                    builder.put(type.getByteCodeName(), type);
                } catch (Exception x) {
                    throw new UnhandledException("Error in table initialization", x);
                }
            }
        }
        return builder.build();
    }

    public static <T extends TypeInfo> Map<String, T> apexNameMap(Class<?> clazz, Class<T> assignable) {
        Field[] fields = clazz.getFields();
        CaseInsensitiveMap.Builder<T> builder = CaseInsensitiveMap.builder();
        for (Field field : fields) {
            if (assignable.isAssignableFrom(field.getType())) {
                try {
                    T type = assignable.cast(field.get(null));
                    builder.put(type.getApexName(), type);
                } catch (Exception x) {
                    throw new UnhandledException("Error in table initialization", x);
                }
            }
        }
        return builder.build();
    }

}
