package apex.jorje.semantic.bcl;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

/**
 * The base of every enum (java.lang.Enum): its Apex method ordinal, which each user enum overrides,
 * and the calls of the generated enum members.
 */
public class EnumMethods {

    /**
     * virtual rather than instance, so a call reaches each user enum's override.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS = BuiltInMethods.table(methods -> methods
            .virtual("ordinal", TypeInfos.INTEGER));

    private EnumMethods() {
    }

    /**
     * java.lang.Enum's constructor (name, ordinal), called from a user enum's constructor.
     */
    public static AsmMethod constructor() {
        // Same descriptor as a user enum's constructor; only the owning type differs.
        return constructor(InternalTypeInfos.ENUM);
    }

    /**
     * The user enum's own constructor (name, ordinal), called once per constant.
     */
    public static AsmMethod constructor(TypeInfo enumType) {
        // invokespecial, so the receiver must already be on the stack, then the String name, then
        // the primitive int ordinal.
        return BuiltInMethods.callSpecial(enumType, "<init>", TypeInfos.VOID,
                TypeInfos.STRING, InternalTypeInfos.PRIMITIVE_INTEGER);
    }

    /**
     * java.lang.Enum.ordinal(), returning a primitive int.
     */
    public static AsmMethod ordinal() {
        return BuiltInMethods.callVirtual(InternalTypeInfos.ENUM, "ordinal", InternalTypeInfos.PRIMITIVE_INTEGER);
    }

    /**
     * Enum.valueOf(Class, String) reached through the enum type; the caller casts the result.
     */
    public static AsmMethod valueOf(TypeInfo enumType) {
        // The declared result is Enum, not enumType, so a cast is needed before the value is used
        // as the enum. The Class argument goes first.
        return BuiltInMethods.callStatic(enumType, "valueOf", InternalTypeInfos.ENUM,
                InternalTypeInfos.CLASS, TypeInfos.STRING);
    }
}
