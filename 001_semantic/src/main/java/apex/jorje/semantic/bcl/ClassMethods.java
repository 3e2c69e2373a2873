package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfos;

/**
 * Calls on java.lang.Class.
 */
public class ClassMethods {

    private ClassMethods() {
    }

    /**
     * Class.forName(String): the class named by the string on the stack.
     */
    public static AsmMethod forName() {
        // An unknown class name throws ClassNotFoundException when the call runs.
        return BuiltInMethods.callStatic(InternalTypeInfos.CLASS, "forName", InternalTypeInfos.CLASS, TypeInfos.STRING);
    }
}
