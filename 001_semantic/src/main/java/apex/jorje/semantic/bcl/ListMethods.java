package apex.jorje.semantic.bcl;

import static apex.jorje.semantic.symbol.type.ArgumentTypeInfos.T;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.WrapperTypeInfos;

/**
 * List&lt;T&gt;: its Apex methods, written with the placeholder T (reified lists substitute their
 * element type), and the list calls that list creation emits.
 */
public class ListMethods {

    /**
     * add appends, or inserts at an Integer index. addAll takes a List or a Set. contains and
     * indexOf take Object, so any value is accepted. clone returns the defining type, so a
     * List<Account> clone stays List<Account>.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS = BuiltInMethods.table(methods -> methods
            .instance("add", TypeInfos.VOID, T)
            .instance("add", TypeInfos.VOID, TypeInfos.INTEGER, T)
            .instance("addAll", TypeInfos.VOID, TypeInfos.LIST)
            .instance("addAll", TypeInfos.VOID, TypeInfos.SET)
            .instance("get", T, TypeInfos.INTEGER)
            .instance("set", TypeInfos.VOID, TypeInfos.INTEGER, T)
            .instance("remove", T, TypeInfos.INTEGER)
            .instance("size", TypeInfos.INTEGER)
            .instance("isEmpty", TypeInfos.BOOLEAN)
            .instance("clear", TypeInfos.VOID)
            .instance("contains", TypeInfos.BOOLEAN, TypeInfos.OBJECT)
            .instance("indexOf", TypeInfos.INTEGER, TypeInfos.OBJECT)
            .instance("sort", TypeInfos.VOID)
            .instance("clone", methods.definingType())
            .instance("iterator", WrapperTypeInfos.SYSTEM_LIST_ITERATOR));

    private ListMethods() {
    }

    /**
     * Adds every element of the list or set on top of the stack to the list below it; leaves
     * nothing.
     */
    public static AsmMethod addAll(TypeInfo listType) {
        // The Object parameter lets one descriptor take either a list or a set as the argument.
        return BuiltInMethods.callVirtual(listType, "addAll", TypeInfos.VOID, TypeInfos.OBJECT);
    }

    /**
     * Adds the element on top of the stack to the list below it; leaves nothing.
     */
    public static AsmMethod addNoReturn(TypeInfo listType) {
        // The parameter is Object whatever the element type. The void result means there is
        // nothing to pop afterwards.
        return BuiltInMethods.callVirtual(listType, "add", TypeInfos.VOID, TypeInfos.OBJECT);
    }

    /**
     * Makes the list on top of the stack read-only; leaves nothing.
     */
    public static AsmMethod readonly(TypeInfo listType) {
        // Takes no argument beyond the list itself.
        return BuiltInMethods.callVirtual(listType, "setReadOnly", TypeInfos.VOID);
    }
}
