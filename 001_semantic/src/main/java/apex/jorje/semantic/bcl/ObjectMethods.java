package apex.jorje.semantic.bcl;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

/**
 * Object: its Apex methods, constructor calls of any type, and the calls behind the equals and
 * hashCode bridges.
 */
public class ObjectMethods {

    /**
     * equals, hashCode and toString; all virtual, so every class may override them.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS = BuiltInMethods.table(methods -> methods
            .virtual("equals", TypeInfos.BOOLEAN, TypeInfos.OBJECT)
            .virtual("hashCode", TypeInfos.INTEGER)
            .virtual("toString", TypeInfos.STRING));

    /**
     * Object's own equals(Object) and hashCode() entries.
     */
    public static final Supplier<MethodInfo> EQUALS_METHOD = Suppliers.memoize(() -> find("equals"));
    /**
     * Memoized, so Object's method table is searched once and the same MethodInfo is returned
     * afterwards.
     */
    public static final Supplier<MethodInfo> HASH_CODE_METHOD = Suppliers.memoize(() -> find("hashCode"));

    private ObjectMethods() {
    }

    /**
     * Matches by name only and returns the first hit. This is exact only while Object's table has
     * one method per name.
     */
    private static MethodInfo find(String name) {
        for (MethodInfo method : TypeInfos.OBJECT.methods().all()) {
            if (method.getName().equals(name)) {
                return method;
            }
        }
        // Reached only if Object's table has no method with this name.
        throw new IllegalStateException("no Object." + name);
    }

    /**
     * invokespecial of type's constructor with the given parameter types, e.g. constructor(list,
     * INTEGER) calls &lt;init&gt;(Ljava/lang/Integer;)V; the receiver is already on the stack.
     */
    public static AsmMethod constructor(TypeInfo type, TypeInfo... parameterTypes) {
        // Nothing is allocated here. The parameter types must match the constructor's declared
        // types exactly, or the descriptor names a constructor that does not exist.
        return BuiltInMethods.callSpecial(type, "<init>", TypeInfos.VOID, parameterTypes);
    }

    /**
     * Calls the user's equals(Object) of type, which returns a Boolean object.
     */
    public static AsmMethod equalsBridge(TypeInfo type, String name) {
        // The caller supplies the method name. The result is a Boolean object, unlike javaEquals,
        // so it needs unboxing before a jump.
        return BuiltInMethods.callVirtual(type, name, TypeInfos.BOOLEAN, TypeInfos.OBJECT);
    }

    /**
     * Calls the user's hashCode() of type, which returns an Integer object.
     */
    public static AsmMethod hashCodeBridge(TypeInfo type, String name) {
        // The caller supplies the method name. The result is an Integer object, unlike
        // javaHashCode, which returns a primitive.
        return BuiltInMethods.callVirtual(type, name, TypeInfos.INTEGER);
    }

    /**
     * java.lang.Object.equals(Object), returning a primitive boolean.
     */
    public static AsmMethod javaEquals() {
        // Primitive boolean, the descriptor of java.lang.Object's own equals.
        return BuiltInMethods.callVirtual(TypeInfos.OBJECT, "equals", InternalTypeInfos.PRIMITIVE_BOOLEAN, TypeInfos.OBJECT);
    }

    /**
     * java.lang.Object.hashCode(), returning a primitive int.
     */
    public static AsmMethod javaHashCode() {
        // Primitive int, the descriptor of java.lang.Object's own hashCode.
        return BuiltInMethods.callVirtual(TypeInfos.OBJECT, "hashCode", InternalTypeInfos.PRIMITIVE_INTEGER);
    }
}
