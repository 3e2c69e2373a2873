/*
 * Static helpers that build Signature objects from a name, return type and parameter types, with
 * or without a defining type. Each overload turns its parameters into a list and ends in
 * createWithDefiningType.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SignatureFactory {

    private SignatureFactory() {
    }

    public static Signature create(String name, TypeInfo returnType, TypeInfo... paramTypes) {
        // Arrays.asList wraps the varargs array in a fixed-size list without copying it.
        return create(name, returnType, Arrays.asList(paramTypes));
    }

    public static Signature create(String name, TypeInfo returnType) {
        // An empty immutable list stands for no parameters.
        return create(name, returnType, Collections.<TypeInfo>emptyList());
    }

    public static Signature create(String name, TypeInfo returnType, List<TypeInfo> paramTypes) {
        // Signatures built through the create overloads carry a null defining type.
        return createWithDefiningType(name, null, returnType, paramTypes);
    }

    public static Signature createWithDefiningType(String name, TypeInfo definingType, TypeInfo returnType, TypeInfo... paramTypes) {
        return createWithDefiningType(name, definingType, returnType, Arrays.asList(paramTypes));
    }

    public static Signature createWithDefiningType(String name, TypeInfo definingType, TypeInfo returnType, List<TypeInfo> paramTypes) {
        return new Signature(name, definingType, returnType, paramTypes);
    }
}
