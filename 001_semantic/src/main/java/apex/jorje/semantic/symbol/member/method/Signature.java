package apex.jorje.semantic.symbol.member.method;

import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A method's name, return type and parameter types, and the type it is looked up in (may be null).
 * Method tables match signatures with equalsSignature: the name in any case and the same parameter
 * types, type arguments included (methods taking List&lt;String&gt; and List&lt;Integer&gt; differ, and are
 * emitted under mangled names); the return type and defining type take no part.
 */
public class Signature {
    private static final String CONSTRUCTOR_NAME = "<init>";
    private static final String VOID_SIGNATURE = "V";

    private final String name;
    private final TypeInfo definingType;
    private final TypeInfo returnType;
    private final List<TypeInfo> parameterTypes;

    public Signature(String name, TypeInfo definingType, TypeInfo returnType, List<TypeInfo> parameterTypes) {
        this.name = name;
        this.definingType = definingType;
        this.returnType = returnType;
        // Copied, so a lazy view (Parameter.toType) is read once; an argument whose type is not
        // known yet may be null.
        this.parameterTypes = Collections.unmodifiableList(new ArrayList<>(parameterTypes));
    }

    public String getName() {
        return name;
    }

    public TypeInfo getReturnType() {
        return returnType;
    }

    public List<TypeInfo> getParameterTypes() {
        return parameterTypes;
    }

    public boolean isConstructor() {
        // Decided by name alone, so any signature named <init> counts as a constructor.
        return CONSTRUCTOR_NAME.equals(name);
    }

    /**
     * The JVM method descriptor, such as (Ljava/lang/String;)V.
     */
    public String getValue() {
        StringBuilder value = new StringBuilder("(");
        for (TypeInfo parameterType : parameterTypes) {
            // A null parameter type throws here, while getApexValue prints it as null.
            value.append(parameterType.getTypeSignature());
        }
        // A null return type is written as V, the same as void.
        return value.append(')')
                .append(returnType == null ? VOID_SIGNATURE : returnType.getTypeSignature())
                .toString();
    }

    /**
     * The signature as written in Apex, such as void foo(String, List&lt;Integer&gt;); a constructor is
     * shown with its type's name.
     */
    public String getApexValue() {
        List<String> names = new ArrayList<>();
        for (TypeInfo parameterType : parameterTypes) {
            names.add(parameterType == null ? "null" : parameterType.getApexName());
        }
        String parameters = Joiner.on(", ").join(names);
        if (isConstructor()) {
            // Without a defining type, the constructor is shown as <init>(...).
            return (definingType == null ? name : definingType.getApexName()) + "(" + parameters + ")";
        }
        return (returnType == null ? "void" : returnType.getApexName()) + " " + name + "(" + parameters + ")";
    }

    public boolean equalsSignature(Signature other) {
        if (this == other) {
            return true;
        }
        // Sizes are compared first, so the loop below never indexes past the shorter list.
        if (!name.equalsIgnoreCase(other.name) || parameterTypes.size() != other.parameterTypes.size()) {
            return false;
        }
        for (int i = 0; i < parameterTypes.size(); i++) {
            if (!isSameType(parameterTypes.get(i), other.parameterTypes.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Equivalent types with the same type arguments at every depth; equivalence alone does not
     * look at type arguments.
     */
    private static boolean isSameType(TypeInfo type, TypeInfo other) {
        // Two nulls match; null never matches a known type.
        if (type == null || other == null) {
            return type == other;
        }
        if (!TypeInfoEquivalence.isEquivalent(type, other)) {
            return false;
        }
        // Type arguments are compared recursively, so Map<String, List<Integer>> differs from
        // Map<String, List<String>>.
        List<TypeInfo> arguments = type.getTypeArguments();
        List<TypeInfo> otherArguments = other.getTypeArguments();
        if (arguments.size() != otherArguments.size()) {
            return false;
        }
        for (int i = 0; i < arguments.size(); i++) {
            if (!isSameType(arguments.get(i), otherArguments.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Consistent with equalsSignature: built from the lower-case name and the parameter count only,
     * since equivalent types can differ in name.
     */
    public int hashCodeSignature() {
        // Case-folded so that names differing only in case hash alike, as equalsSignature
        // requires; foo(String) and FOO(Integer) share a hash.
        return 31 * name.toLowerCase().hashCode() + parameterTypes.size();
    }

    @Override
    public String toString() {
        return getApexValue();
    }
}
