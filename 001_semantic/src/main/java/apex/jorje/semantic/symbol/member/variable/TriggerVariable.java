package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * A trigger context variable (Trigger.new, Trigger.isInsert...): its type for the trigger's
 * object, and the runtime call that reads it. The call returns an Object, which the reader casts
 * to the type.
 */
public class TriggerVariable {
    private final TypeInfo type;
    private final AsmMethod asmMethod;

    /**
     * Package-private: only TriggerVariableMap makes these, a new one on each lookup.
     */
    TriggerVariable(TypeInfo type, AsmMethod asmMethod) {
        this.type = type;
        this.asmMethod = asmMethod;
    }

    public TypeInfo getType() {
        return type;
    }

    public AsmMethod getAsmMethod() {
        return asmMethod;
    }
}
