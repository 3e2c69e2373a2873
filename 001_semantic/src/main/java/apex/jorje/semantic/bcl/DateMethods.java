package apex.jorje.semantic.bcl;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

/**
 * Date: its Apex methods and the comparison call of the relational operators.
 */
public class DateMethods {

    /**
     * Overloads differ only by parameter list; a second entry with the same name and parameters
     * fails when the table is built.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS = BuiltInMethods.table(methods -> methods
            .statics("today", TypeInfos.DATE)
            .statics("newInstance", TypeInfos.DATE, TypeInfos.INTEGER, TypeInfos.INTEGER, TypeInfos.INTEGER)
            .statics("valueOf", TypeInfos.DATE, TypeInfos.STRING)
            .instance("addDays", TypeInfos.DATE, TypeInfos.INTEGER)
            .instance("addMonths", TypeInfos.DATE, TypeInfos.INTEGER)
            .instance("addYears", TypeInfos.DATE, TypeInfos.INTEGER)
            .instance("year", TypeInfos.INTEGER)
            .instance("month", TypeInfos.INTEGER)
            .instance("day", TypeInfos.INTEGER)
            .instance("daysBetween", TypeInfos.INTEGER, TypeInfos.DATE)
            .instance("format", TypeInfos.STRING));

    private DateMethods() {
    }

    /**
     * Compares the two Date values on the stack, giving a primitive int below, equal to or above
     * zero.
     */
    public static AsmMethod compareTo() {
        // Static on the method class rather than invokevirtual on Date: both operands are
        // parameters, so both must be on the stack in parameter order. The primitive int lets a
        // relational test be a sign check of the result.
        return BuiltInMethods.callMethodClass(TypeInfos.DATE, "compareTo", InternalTypeInfos.PRIMITIVE_INTEGER,
                TypeInfos.DATE, TypeInfos.DATE);
    }
}
