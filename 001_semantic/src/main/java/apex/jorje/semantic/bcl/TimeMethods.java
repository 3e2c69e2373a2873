package apex.jorje.semantic.bcl;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

/**
 * Time: its Apex methods and the comparison call of the relational operators.
 */
public class TimeMethods {

    /**
     * newInstance takes four Integers and returns a Time. hour, minute and second each return
     * Integer.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS = BuiltInMethods.table(methods -> methods
            .statics("newInstance", TypeInfos.TIME, TypeInfos.INTEGER, TypeInfos.INTEGER, TypeInfos.INTEGER,
                    TypeInfos.INTEGER)
            .instance("hour", TypeInfos.INTEGER)
            .instance("minute", TypeInfos.INTEGER)
            .instance("second", TypeInfos.INTEGER));

    private TimeMethods() {
    }

    /**
     * Compares the two Time values on the stack, giving a primitive int below, equal to or above
     * zero.
     */
    public static AsmMethod compareTo() {
        // Both Times are declared as parameters. The relational operators test the primitive int
        // result against zero.
        return BuiltInMethods.callMethodClass(TypeInfos.TIME, "compareTo", InternalTypeInfos.PRIMITIVE_INTEGER,
                TypeInfos.TIME, TypeInfos.TIME);
    }
}
