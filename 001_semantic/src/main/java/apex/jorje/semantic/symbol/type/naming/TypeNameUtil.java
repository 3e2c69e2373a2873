package apex.jorje.semantic.symbol.type.naming;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.type.ArgumentTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;

import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Naming rules for types. Byte code names put a namespace before a slash (ns/Foo) and an inner
 * type after a dollar (Foo$Inner); lookup keys are those names in lower case.
 */
public class TypeNameUtil {
    private static final String OBJECT_BYTE_CODE_NAME = "java/lang/Object";
    private static final String EXCEPTION_SUFFIX = "exception";

    /**
     * True for a type parameter (T), or a generic type with one among its arguments at any depth
     * (List&lt;T&gt;).
     */
    public static final Predicate<TypeInfo> HAS_PLACEHOLDER = new Predicate<TypeInfo>() {
        @Override
        public boolean apply(TypeInfo type) {
            // A placeholder at the top is found before the arguments are looked at. The recursion
            // reaches nested ones, as in Map<String,List<T>>.
            if (type instanceof ArgumentTypeInfo) {
                return true;
            }
            for (TypeInfo argument : type.getTypeArguments()) {
                if (apply(argument)) {
                    return true;
                }
            }
            return false;
        }
    };

    private TypeNameUtil() {
    }

    /**
     * Joins the non-empty parts with the separator.
     */
    public static String createName(String separator, String... parts) {
        // Null and empty parts are dropped, so no separator is doubled or left hanging.
        // createName(".", "ns", "", "Foo") gives ns.Foo, and createName(".", null, "Foo") gives
        // Foo.
        List<String> nonEmpty = new ArrayList<>();
        for (String part : parts) {
            if (!Strings.isNullOrEmpty(part)) {
                nonEmpty.add(part);
            }
        }
        return Joiner.on(separator).join(nonEmpty);
    }

    /**
     * The JVM type signature of a class: Lname; with any type arguments left out.
     */
    public static String createTypeSignature(String byteCodeName) {
        // For example, ns/Foo<java/lang/String> gives Lns/Foo;.
        return "L" + erase(byteCodeName) + ";";
    }

    /**
     * The byte code name of the class a type compiles to, without type arguments; no type (the
     * super type of an interface) gives Object.
     */
    public static String erasedByteCodeName(TypeInfo type) {
        if (type == null) {
            return OBJECT_BYTE_CODE_NAME;
        }
        // Names the root type, then cuts off everything from the first '<'.
        return erase(GenericTypeInfoUtil.getRootType(type).getByteCodeName());
    }

    public static String[] erasedByteCodeNames(Collection<TypeInfo> types) {
        // The names follow the collection's iteration order. A null entry becomes
        // java/lang/Object.
        String[] names = new String[types.size()];
        int i = 0;
        for (TypeInfo type : types) {
            names[i++] = erasedByteCodeName(type);
        }
        return names;
    }

    /**
     * True for the name of the base of all Apex exceptions (System.ApexBaseException).
     */
    public static boolean isApexBaseException(String apexName) {
        // The comparison ignores case, as Apex names do. A null name gives false.
        return InternalTypeInfos.APEX_EXCEPTION.getApexName().equalsIgnoreCase(apexName);
    }

    /**
     * Exception type names must end with Exception, in any case.
     */
    public static boolean isException(String name) {
        // For example, FooEXCEPTION passes. The whole name is lower-cased with the default locale
        // before the test.
        return name != null && name.toLowerCase().endsWith(EXCEPTION_SUFFIX);
    }

    /**
     * The lower-case key of an inner type: outer$inner.
     */
    public static String toInnerTypeLower(String outerName, String innerName) {
        // For example, Foo and Inner give foo$inner.
        return (outerName + "$" + innerName).toLowerCase();
    }

    /**
     * The lower-case key of a type in a namespace: ns/name, or just name for no namespace.
     */
    public static String toNamespaceLower(Namespace namespace, String name) {
        // Passes on the namespace's lower-case name, so both overloads give the same key, such as
        // ns/foo.
        return Namespace.isEmptyOrNull(namespace)
                ? name.toLowerCase()
                : toNamespaceLower(namespace.getNameLower(), name);
    }

    public static String toNamespaceLower(String namespace, String name) {
        // The namespace is lower-cased along with the name, so NS and Foo give ns/foo.
        return Strings.isNullOrEmpty(namespace)
                ? name.toLowerCase()
                : (namespace + "/" + name).toLowerCase();
    }

    private static String erase(String byteCodeName) {
        // Only the first '<' counts. A name without one is returned unchanged.
        int index = byteCodeName.indexOf('<');
        return index < 0 ? byteCodeName : byteCodeName.substring(0, index);
    }
}
