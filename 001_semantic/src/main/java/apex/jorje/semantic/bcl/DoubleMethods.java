package apex.jorje.semantic.bcl;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

/**
 * Double: its Apex methods, and the boxing calls of java.lang.Double that the Emitter uses.
 */
public class DoubleMethods {

    /**
     * The Apex valueOf takes a String. It is a different entry from the boxing valueOf below,
     * which takes a primitive double.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS = BuiltInMethods.table(methods -> methods
            .statics("valueOf", TypeInfos.DOUBLE, TypeInfos.STRING)
            .instance("format", TypeInfos.STRING)
            .instance("intValue", TypeInfos.INTEGER)
            .instance("longValue", TypeInfos.LONG)
            .instance("doubleValue", TypeInfos.DOUBLE));

    private DoubleMethods() {
    }

    /**
     * Unboxes: Double on the stack becomes a primitive double.
     */
    public static AsmMethod doubleValue() {
        return BuiltInMethods.callVirtual(TypeInfos.DOUBLE, "doubleValue", InternalTypeInfos.PRIMITIVE_DOUBLE);
    }

    /**
     * Boxes: a primitive double on the stack becomes a Double.
     */
    public static AsmMethod valueOf() {
        // Same name as the Apex valueOf, but the primitive double parameter gives it a different
        // descriptor. It returns a boxed Double.
        return BuiltInMethods.callStatic(TypeInfos.DOUBLE, "valueOf", TypeInfos.DOUBLE, InternalTypeInfos.PRIMITIVE_DOUBLE);
    }
}
