package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.InternalTypeInfos;

/**
 * Calls of java.lang.Throwable's own implementation (super calls from a user exception).
 */
public class ThrowableMethods {

    private ThrowableMethods() {
    }

    public static AsmMethod getCause() {
        // invokespecial, so this reaches Throwable's own getCause even when the user exception
        // overrides it.
        return BuiltInMethods.callSpecial(InternalTypeInfos.THROWABLE, "getCause", InternalTypeInfos.THROWABLE);
    }

    /**
     * Leaves the Throwable that initCause returns on the stack.
     */
    public static AsmMethod initCause() {
        // The result is not void, so a caller that does not use it must pop it.
        return BuiltInMethods.callSpecial(InternalTypeInfos.THROWABLE, "initCause", InternalTypeInfos.THROWABLE,
                InternalTypeInfos.THROWABLE);
    }
}
