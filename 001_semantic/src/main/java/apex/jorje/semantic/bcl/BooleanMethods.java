package apex.jorje.semantic.bcl;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

/**
 * Boolean: its Apex methods, and the boxing calls of java.lang.Boolean that the Emitter uses.
 */
public class BooleanMethods {

    /**
     * Only valueOf(String) is an Apex method; the boxing helpers below stay out of the table.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS = BuiltInMethods.table(methods -> methods
            .statics("valueOf", TypeInfos.BOOLEAN, TypeInfos.STRING));

    private BooleanMethods() {
    }

    /**
     * Unboxes: Boolean on the stack becomes a primitive boolean.
     */
    public static AsmMethod booleanValue() {
        // Takes no parameters besides the receiver.
        return BuiltInMethods.callVirtual(TypeInfos.BOOLEAN, "booleanValue", InternalTypeInfos.PRIMITIVE_BOOLEAN);
    }

    /**
     * Boxes: a primitive boolean on the stack becomes a Boolean.
     */
    public static AsmMethod valueOf() {
        // Same name as the Apex valueOf, but it takes a primitive boolean, so the descriptor
        // differs.
        return BuiltInMethods.callStatic(TypeInfos.BOOLEAN, "valueOf", TypeInfos.BOOLEAN, InternalTypeInfos.PRIMITIVE_BOOLEAN);
    }
}
