package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

/**
 * Static calls into the System runtime class that generated code makes: coverage and profiling
 * hooks, comparisons, instanceof, run-as contexts and checks. Each comment gives the stack the
 * call takes and what it leaves.
 */
public class SystemMethods {

    private SystemMethods() {
    }

    /**
     * Every call here is static on the internal System type. parameterTypes lists the values in
     * the order they are pushed.
     */
    private static AsmMethod call(String function, TypeInfo returnType, TypeInfo... parameterTypes) {
        return BuiltInMethods.callStatic(InternalTypeInfos.SYSTEM, function, returnType, parameterTypes);
    }

    /**
     * (line as Integer) -> nothing.
     */
    public static AsmMethod statementExecuted() {
        // The line number is passed boxed as Integer, not as a primitive.
        return call("statementExecuted", TypeInfos.VOID, TypeInfos.INTEGER);
    }

    /**
     * (type name, line as Integer) -> nothing.
     */
    public static AsmMethod additionalCodeLocationCovered() {
        return call("additionalCodeLocationCovered", TypeInfos.VOID, TypeInfos.STRING, TypeInfos.INTEGER);
    }

    /**
     * (current value of a final field) -> nothing; throws if it is already set.
     */
    public static AsmMethod checkFinal() {
        // Must run before the store, since it checks the value the field holds now.
        return call("checkFinal", TypeInfos.VOID, TypeInfos.OBJECT);
    }

    /**
     * (object) -> its copy.
     */
    public static AsmMethod cloneObject() {
        return call("cloneObject", TypeInfos.OBJECT, TypeInfos.OBJECT);
    }

    /**
     * (left, right) -> primitive boolean, true when the two are equal (==); the operands are boxed.
     */
    public static AsmMethod compareObjects() {
        // Returns a primitive, unlike instanceOf and the other checks, which return a Boolean
        // object.
        return call("compareObjects", InternalTypeInfos.PRIMITIVE_BOOLEAN, TypeInfos.OBJECT, TypeInfos.OBJECT);
    }

    /**
     * (left, right) -> primitive int below, equal to or above zero.
     */
    public static AsmMethod compareStrings() {
        // Primitive result, tested against zero like Decimal and Time compareTo.
        return call("compareStrings", InternalTypeInfos.PRIMITIVE_INTEGER, TypeInfos.STRING, TypeInfos.STRING);
    }

    /**
     * (whether the method is a test, as Boolean) -> nothing.
     */
    public static AsmMethod ensureTestContext() {
        // Takes a Boolean object, not a primitive boolean.
        return call("ensureTestContext", TypeInfos.VOID, TypeInfos.BOOLEAN);
    }

    /**
     * (namespace, label name) -> the label's text.
     */
    public static AsmMethod getExternalLabel() {
        return call("getExternalLabel", TypeInfos.STRING, TypeInfos.STRING, TypeInfos.STRING);
    }

    /**
     * (value, byte code name of the type) -> Boolean.
     */
    public static AsmMethod instanceOf() {
        // The target type is given by its byte code name as a String, not as a Class.
        return call("instanceOf", TypeInfos.BOOLEAN, TypeInfos.OBJECT, TypeInfos.STRING);
    }

    /**
     * (string) -> Boolean, whether it is a valid Id.
     */
    public static AsmMethod stringInstanceOfId() {
        return call("stringInstanceOfId", TypeInfos.BOOLEAN, TypeInfos.STRING);
    }

    /**
     * () -> nothing.
     */
    public static AsmMethod pushTransparentFrame() {
        // Takes and leaves nothing, so it can be placed anywhere in the instruction stream.
        return call("pushTransparentFrame", TypeInfos.VOID);
    }

    /**
     * () -> nothing.
     */
    public static AsmMethod popTransparentFrame() {
        return call("popTransparentFrame", TypeInfos.VOID);
    }

    /**
     * (descriptor, profiling type name) -> nothing.
     */
    public static AsmMethod setProfilingInfo() {
        return call("setProfilingInfo", TypeInfos.VOID, TypeInfos.STRING, TypeInfos.STRING);
    }

    /**
     * () -> nothing; throws, because the exception's cause is already set.
     */
    public static AsmMethod throwCauseAlreadySet() {
        return call("throwCauseAlreadySet", TypeInfos.VOID);
    }

    /**
     * (user) -> the saved context, later given to runAsUserCleanup.
     */
    public static AsmMethod runAsUserSetup() {
        // The returned Object is opaque here. It must be kept, for example in a local, until
        // runAsUserCleanup.
        return call("runAsUserSetup", TypeInfos.OBJECT, InternalTypeInfos.SOBJECT_USER);
    }

    /**
     * (saved context) -> nothing.
     */
    public static AsmMethod runAsUserCleanup() {
        return call("runAsUserCleanup", TypeInfos.VOID, TypeInfos.OBJECT);
    }

    /**
     * (System.Version or Package.Version) -> the saved context, later given to runAsVersionCleanup.
     */
    public static AsmMethod runAsVersionSetup() {
        // Declared as taking Object, so one descriptor serves both version types.
        return call("runAsVersionSetup", TypeInfos.OBJECT, TypeInfos.OBJECT);
    }

    /**
     * (saved context) -> nothing.
     */
    public static AsmMethod runAsVersionCleanup() {
        // Takes the Object that runAsVersionSetup returned.
        return call("runAsVersionCleanup", TypeInfos.VOID, TypeInfos.OBJECT);
    }

    /**
     * (caught throwable) -> Boolean, whether Apex code may catch it.
     */
    public static AsmMethod isCatchableException() {
        // Takes a Throwable, the type a JVM handler catches, not the Apex Exception type.
        return call("isCatchableException", TypeInfos.BOOLEAN, InternalTypeInfos.THROWABLE);
    }
}
