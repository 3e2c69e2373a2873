package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.member.variable.DynamicFieldInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfos;

/**
 * Reads and writes of the dynamic properties of Visualforce components and flow interviews. Each
 * call is static; the property's own type is its value type, so no cast follows.
 */
public class ComponentMethods {

    private ComponentMethods() {
    }

    /**
     * (component, property name, attribute name) -> value, on the component class.
     */
    public static AsmMethod vfPropGetter(DynamicFieldInfo info) {
        // The component parameter uses the component's own type, so the descriptor differs for
        // each component class.
        return BuiltInMethods.callStatic(InternalTypeInfos.APEX_PAGES_COMPONENT, "getProperty", info.getType(),
                info.getDefiningType(), TypeInfos.STRING, TypeInfos.STRING);
    }

    /**
     * (value, component, attribute name) -> nothing; the store swaps value and receiver first.
     */
    public static AsmMethod vfPropSetter(DynamicFieldInfo info) {
        // The value comes first and the component second, the reverse of the getter's order.
        return BuiltInMethods.callStatic(InternalTypeInfos.APEX_PAGES_COMPONENT, "setProperty", TypeInfos.VOID,
                info.getType(), info.getDefiningType(), TypeInfos.STRING);
    }

    /**
     * (interview) -> value, a getter named after the property on the interview's class.
     */
    public static AsmMethod flowInterviewPropGetter(DynamicFieldInfo info) {
        // The property name is appended as is, e.g. property Total gives getTotal; its case is not
        // changed.
        return BuiltInMethods.callMethodClass(info.getDefiningType(), "get" + info.getName(), info.getType(),
                info.getDefiningType());
    }

    /**
     * (value, interview) -> nothing, a setter named after the property on the interview's class.
     */
    public static AsmMethod flowInterviewPropSetter(DynamicFieldInfo info) {
        // Static, so the interview is passed as an argument after the value, as in the getter's
        // owner class.
        return BuiltInMethods.callMethodClass(info.getDefiningType(), "set" + info.getName(), TypeInfos.VOID,
                info.getType(), info.getDefiningType());
    }
}
