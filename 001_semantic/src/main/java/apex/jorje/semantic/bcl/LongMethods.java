package apex.jorje.semantic.bcl;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

/**
 * Long: its Apex methods, and the boxing calls of java.lang.Long that the Emitter uses.
 */
public class LongMethods {

    public static final Initializer<MethodTable, TypeInfo> METHODS = BuiltInMethods.table(methods -> methods
            .statics("valueOf", TypeInfos.LONG, TypeInfos.STRING)
            .instance("format", TypeInfos.STRING)
            .instance("intValue", TypeInfos.INTEGER)
            .instance("longValue", TypeInfos.LONG)
            .instance("doubleValue", TypeInfos.DOUBLE));

    private LongMethods() {
    }

    /**
     * Unboxes: Long on the stack becomes a primitive long.
     */
    public static AsmMethod longValue() {
        // The result is a primitive long, unlike the Apex longValue entry, which returns Long.
        return BuiltInMethods.callVirtual(TypeInfos.LONG, "longValue", InternalTypeInfos.PRIMITIVE_LONG);
    }

    /**
     * Boxes: a primitive long on the stack becomes a Long.
     */
    public static AsmMethod valueOf() {
        // Takes a primitive long. It is a separate descriptor from the Apex valueOf(String) entry.
        return BuiltInMethods.callStatic(TypeInfos.LONG, "valueOf", TypeInfos.LONG, InternalTypeInfos.PRIMITIVE_LONG);
    }
}
