/*
 * Holds a wrapper type constant: a resolved generic System.ListIterator type whose parents are
 * Object and the internal iterator type, with one type argument T and methods from
 * ListIteratorMethods.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.bcl.ListIteratorMethods;
import apex.jorje.semantic.compiler.Namespaces;

public interface WrapperTypeInfos {

    public static final GenericTypeInfo SYSTEM_LIST_ITERATOR = GenericTypeInfo.builder()
            .setApexName("System.ListIterator")
            .setByteCodeName("com/salesforce/api/fast/ListIterator")
            .setParents(TypeInfos.OBJECT, InternalTypeInfos.SYSTEM_ITERATOR)
            .setNamespace(Namespaces.SYSTEM)
            .setMethods(ListIteratorMethods.METHODS)
            .setTypeArguments(ArgumentTypeInfos.T)
            .setBasicType(BasicType.LIST)
            .buildResolved();

}
