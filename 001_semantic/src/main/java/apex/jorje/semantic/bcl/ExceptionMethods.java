/*
 * Declares the Exception type's method table as one static initializer built by chaining
 * constructor, instance and virtual entries through BuiltInMethods.table; the class holds no
 * state.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

/**
 * Exception: its constructors and Apex methods. getCause, initCause and getTypeName are virtual,
 * since every user exception overrides them.
 */
public class ExceptionMethods {

    /**
     * The four constructors take nothing, a message, a cause, and a message plus a cause; in each
     * entry the type after the name is the return type and the rest are parameters, so setMessage
     * takes a String and returns void.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS = BuiltInMethods.table(methods -> methods
            .constructor()
            .constructor(TypeInfos.STRING)
            .constructor(TypeInfos.EXCEPTION)
            .constructor(TypeInfos.STRING, TypeInfos.EXCEPTION)
            .instance("getMessage", TypeInfos.STRING)
            .instance("setMessage", TypeInfos.VOID, TypeInfos.STRING)
            .virtual("getCause", TypeInfos.EXCEPTION)
            .virtual("initCause", TypeInfos.VOID, TypeInfos.EXCEPTION)
            .instance("getLineNumber", TypeInfos.INTEGER)
            .instance("getStackTraceString", TypeInfos.STRING)
            .virtual("getTypeName", TypeInfos.STRING));

    /**
     * Private, so the class cannot be instantiated outside itself and serves only as a holder for
     * the static table.
     */
    private ExceptionMethods() {
    }
}
