package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;

import java.util.List;

/**
 * Tests for the built-in collection types (List, Set, Map, definitions and reified types alike)
 * and access to their element, key and value types.
 */
public class CollectionTypeInfoUtil {
    private CollectionTypeInfoUtil() {
    }

    public static boolean isList(TypeInfo type) {
        return isOf(type, TypeInfos.LIST);
    }

    public static boolean isSet(TypeInfo type) {
        return isOf(type, TypeInfos.SET);
    }

    public static boolean isMap(TypeInfo type) {
        return isOf(type, TypeInfos.MAP);
    }

    /**
     * A List or a Set.
     */
    public static boolean isCollection(TypeInfo type) {
        return isList(type) || isSet(type);
    }

    public static boolean isMapOrCollection(TypeInfo type) {
        return isCollection(type) || isMap(type);
    }

    /**
     * The element type of a List or Set, or null for any other type.
     */
    public static TypeInfo getElementType(TypeInfo type) {
        // Also null for a List or Set that has no arguments.
        return isCollection(type) ? argument(type, 0) : null;
    }

    /**
     * The key type of a Map, or null for any other type.
     */
    public static TypeInfo getKeyType(TypeInfo type) {
        return isMap(type) ? argument(type, 0) : null;
    }

    /**
     * The value type of a Map, or null for any other type.
     */
    public static TypeInfo getValueType(TypeInfo type) {
        return isMap(type) ? argument(type, 1) : null;
    }

    /**
     * A null type gives false, so every public test here accepts null.
     */
    private static boolean isOf(TypeInfo type, TypeInfo collectionType) {
        // The basic type check is a cheap filter before the equivalence test. Comparing the root
        // type lets both a reified List and the List definition match.
        return type != null
                && type.getBasicType() == collectionType.getBasicType()
                && TypeInfoEquivalence.isEquivalent(GenericTypeInfoUtil.getRootType(type), collectionType);
    }

    /**
     * Too few arguments gives null instead of an IndexOutOfBoundsException.
     */
    private static TypeInfo argument(TypeInfo type, int index) {
        List<TypeInfo> arguments = type.getTypeArguments();
        return index < arguments.size() ? arguments.get(index) : null;
    }
}
