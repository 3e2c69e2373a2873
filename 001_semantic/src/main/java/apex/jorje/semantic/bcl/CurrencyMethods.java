/*
 * Gives Currency a method table with nothing in it.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Currency: no Apex methods.
 */
public class CurrencyMethods {

    /**
     * Uses MethodTable.EMPTY directly rather than building a table through BuiltInMethods.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS = MethodTable.EMPTY;

    private CurrencyMethods() {
    }
}
