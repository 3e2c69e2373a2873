/*
 * Lists Datetime's Apex methods for overload resolution and supplies the call that the relational
 * operators emit. The table is built through BuiltInMethods.table when Datetime first asks for it.
 * compareTo builds a fresh AsmMethod on each call: an invokestatic on the runtime class that holds
 * Datetime's methods.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

/**
 * Datetime: its Apex methods and the comparison call of the relational operators.
 */
public class DateTimeMethods {

    /**
     * newInstance has four overloads, told apart by their parameter lists: (Long), (Date, Time),
     * three Integers and six Integers. Adding an entry that the table already holds would throw.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS = BuiltInMethods.table(methods -> methods
            .statics("now", TypeInfos.DATE_TIME)
            .statics("newInstance", TypeInfos.DATE_TIME, TypeInfos.LONG)
            .statics("newInstance", TypeInfos.DATE_TIME, TypeInfos.DATE, TypeInfos.TIME)
            .statics("newInstance", TypeInfos.DATE_TIME, TypeInfos.INTEGER, TypeInfos.INTEGER, TypeInfos.INTEGER)
            .statics("newInstance", TypeInfos.DATE_TIME, TypeInfos.INTEGER, TypeInfos.INTEGER, TypeInfos.INTEGER,
                    TypeInfos.INTEGER, TypeInfos.INTEGER, TypeInfos.INTEGER)
            .instance("addDays", TypeInfos.DATE_TIME, TypeInfos.INTEGER)
            .instance("addHours", TypeInfos.DATE_TIME, TypeInfos.INTEGER)
            .instance("date", TypeInfos.DATE)
            .instance("getTime", TypeInfos.LONG)
            .instance("format", TypeInfos.STRING));

    private DateTimeMethods() {
    }

    /**
     * Compares the two Datetime values on the stack, giving a primitive int below, equal to or above
     * zero.
     */
    public static AsmMethod compareTo() {
        // Both values are explicit parameters, not a receiver and an argument, because the call is
        // static on the method class. The primitive int result is compared with zero without
        // unboxing.
        return BuiltInMethods.callMethodClass(TypeInfos.DATE_TIME, "compareTo", InternalTypeInfos.PRIMITIVE_INTEGER,
                TypeInfos.DATE_TIME, TypeInfos.DATE_TIME);
    }
}
