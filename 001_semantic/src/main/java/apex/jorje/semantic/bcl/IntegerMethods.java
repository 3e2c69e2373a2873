package apex.jorje.semantic.bcl;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

/**
 * Integer: its Apex methods, and the boxing calls of java.lang.Integer that the Emitter uses.
 */
public class IntegerMethods {

    public static final Initializer<MethodTable, TypeInfo> METHODS = BuiltInMethods.table(methods -> methods
            .statics("valueOf", TypeInfos.INTEGER, TypeInfos.STRING)
            .instance("format", TypeInfos.STRING)
            .instance("intValue", TypeInfos.INTEGER)
            .instance("longValue", TypeInfos.LONG)
            .instance("doubleValue", TypeInfos.DOUBLE));

    private IntegerMethods() {
    }

    /**
     * Unboxes: Integer on the stack becomes a primitive int.
     */
    public static AsmMethod intValue() {
        // The result is a primitive int, unlike the Apex intValue entry, which returns Integer.
        return BuiltInMethods.callVirtual(TypeInfos.INTEGER, "intValue", InternalTypeInfos.PRIMITIVE_INTEGER);
    }

    /**
     * Boxes: a primitive int on the stack becomes a Integer.
     */
    public static AsmMethod valueOf() {
        // Takes a primitive int. It is a separate descriptor from the Apex valueOf(String) entry.
        return BuiltInMethods.callStatic(TypeInfos.INTEGER, "valueOf", TypeInfos.INTEGER, InternalTypeInfos.PRIMITIVE_INTEGER);
    }
}
