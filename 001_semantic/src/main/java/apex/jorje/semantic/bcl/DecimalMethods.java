package apex.jorje.semantic.bcl;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

/**
 * Decimal: its Apex methods and the comparison call of the relational operators.
 */
public class DecimalMethods {

    /**
     * valueOf is the only static entry and takes a String. round gives a Long, not a Decimal.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS = BuiltInMethods.table(methods -> methods
            .statics("valueOf", TypeInfos.DECIMAL, TypeInfos.STRING)
            .instance("format", TypeInfos.STRING)
            .instance("intValue", TypeInfos.INTEGER)
            .instance("longValue", TypeInfos.LONG)
            .instance("doubleValue", TypeInfos.DOUBLE)
            .instance("setScale", TypeInfos.DECIMAL, TypeInfos.INTEGER)
            .instance("scale", TypeInfos.INTEGER)
            .instance("round", TypeInfos.LONG)
            .instance("abs", TypeInfos.DECIMAL));

    private DecimalMethods() {
    }

    /**
     * Compares the two Decimal values on the stack, giving a primitive int below, equal to or above
     * zero.
     */
    public static AsmMethod compareTo() {
        // Both Decimals are declared as parameters rather than receiver plus one argument. The
        // relational operators test the primitive int result against zero.
        return BuiltInMethods.callMethodClass(TypeInfos.DECIMAL, "compareTo", InternalTypeInfos.PRIMITIVE_INTEGER,
                TypeInfos.DECIMAL, TypeInfos.DECIMAL);
    }
}
