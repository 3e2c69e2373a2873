/*
 * Shared reified collection types, each made once when the interface is first used: List and Set
 * of Object, and Map from String to Object or to String.
 */
package apex.jorje.semantic.symbol.type;

/**
 * Reified collection types used by the built-in library.
 */
public interface ReifiedTypeInfos {
    GenericTypeInfo OBJECT_LIST = GenericTypeInfoFactory.createList(TypeInfos.OBJECT);

    GenericTypeInfo OBJECT_SET = GenericTypeInfoFactory.createSet(TypeInfos.OBJECT);

    GenericTypeInfo STRING_TO_OBJECT_MAP = GenericTypeInfoFactory.createMap(TypeInfos.STRING, TypeInfos.OBJECT);

    GenericTypeInfo STRING_TO_STRING_MAP = GenericTypeInfoFactory.createMap(TypeInfos.STRING, TypeInfos.STRING);
}
