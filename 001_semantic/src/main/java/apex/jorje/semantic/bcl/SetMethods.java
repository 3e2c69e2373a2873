/*
 * Declares Set's method table as one static initializer from BuiltInMethods.table, where element
 * parameters use the placeholder T while remove and contains accept any Object.
 */
package apex.jorje.semantic.bcl;

import static apex.jorje.semantic.symbol.type.ArgumentTypeInfos.T;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

/**
 * Set&lt;T&gt;: its Apex methods, written with the placeholder T.
 */
public class SetMethods {

    /**
     * Unlike List's, add and both addAll overloads return Boolean; addAll and containsAll each
     * have a List and a Set overload, and clone is typed with methods.definingType().
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS = BuiltInMethods.table(methods -> methods
            .instance("add", TypeInfos.BOOLEAN, T)
            .instance("addAll", TypeInfos.BOOLEAN, TypeInfos.LIST)
            .instance("addAll", TypeInfos.BOOLEAN, TypeInfos.SET)
            .instance("remove", TypeInfos.BOOLEAN, TypeInfos.OBJECT)
            .instance("contains", TypeInfos.BOOLEAN, TypeInfos.OBJECT)
            .instance("containsAll", TypeInfos.BOOLEAN, TypeInfos.LIST)
            .instance("containsAll", TypeInfos.BOOLEAN, TypeInfos.SET)
            .instance("size", TypeInfos.INTEGER)
            .instance("isEmpty", TypeInfos.BOOLEAN)
            .instance("clear", TypeInfos.VOID)
            .instance("clone", methods.definingType()));

    private SetMethods() {
    }
}
