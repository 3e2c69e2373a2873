/*
 * Supplies the iterator's method table through one static initializer built with
 * BuiltInMethods.table.
 */
package apex.jorje.semantic.bcl;

import static apex.jorje.semantic.symbol.type.ArgumentTypeInfos.T;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

/**
 * System.ListIterator&lt;T&gt;, what List.iterator() returns: hasNext and next.
 */
public class ListIteratorMethods {

    /**
     * next returns the placeholder T rather than Object, so a reified iterator yields its list's
     * element type; hasNext takes no argument.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS = BuiltInMethods.table(methods -> methods
            .instance("hasNext", TypeInfos.BOOLEAN)
            .instance("next", T));

    private ListIteratorMethods() {
    }
}
