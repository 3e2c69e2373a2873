package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfos;

/**
 * Calls on the trigger runtime.
 */
public class TriggerMethods {

    /**
     * No instances; only the static method factory is used.
     */
    private TriggerMethods() {
    }

    /**
     * () -> the running trigger's instance, which holds the trigger's fields.
     */
    public static AsmMethod getTriggerInstance() {
        // Typed as OBJECT, so the result carries no trigger-specific type.
        return BuiltInMethods.callStatic(InternalTypeInfos.TRIGGER, "getTriggerInstance", TypeInfos.OBJECT);
    }
}
