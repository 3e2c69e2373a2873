package apex.jorje.semantic.symbol.type;

import java.util.Arrays;
import java.util.List;

/**
 * Makes reified generic types: a generic definition (or any type reifying it) with type arguments.
 * A new type is made on each call.
 */
public class GenericTypeInfoFactory {
    private GenericTypeInfoFactory() {
    }

    /**
     * Wraps the array with Arrays.asList and goes through the list form, so both overloads follow
     * the same rules.
     */
    public static GenericTypeInfo create(TypeInfo type, TypeInfo... typeArguments) {
        return create(type, Arrays.asList(typeArguments));
    }

    /**
     * Unresolved when the type is not a generic definition taking that many arguments, or when it
     * or an argument is unresolved.
     */
    public static GenericTypeInfo create(TypeInfo type, List<TypeInfo> typeArguments) {
        // Each call builds a new object, so compare the results by equivalence, not with ==.
        return GenericTypeInfo.builder()
                .setUnreifiedType(type)
                .setTypeArguments(typeArguments)
                .build();
    }

    public static GenericTypeInfo createList(TypeInfo elementType) {
        return create(TypeInfos.LIST, elementType);
    }

    public static GenericTypeInfo createSet(TypeInfo elementType) {
        return create(TypeInfos.SET, elementType);
    }

    public static GenericTypeInfo createMap(TypeInfo keyType, TypeInfo valueType) {
        return create(TypeInfos.MAP, keyType, valueType);
    }
}
