package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.VfComponentTypeInfo;

/**
 * Facets and expressions of a Visualforce component, read and written by name through static
 * calls on the component's class.
 */
public class VfComponentMethods {

    private VfComponentMethods() {
    }

    /**
     * (component, facet name) -> the facet's component.
     */
    public static AsmMethod getFacet(VfComponentTypeInfo type) {
        // Return type comes before the argument types, which are listed in call order: component
        // first, then facet name.
        return BuiltInMethods.callMethodClass(type, "getFacet", InternalTypeInfos.APEX_PAGES_COMPONENT,
                type, TypeInfos.STRING);
    }

    /**
     * (facet component, component, facet name) -> nothing.
     */
    public static AsmMethod setFacet(VfComponentTypeInfo type) {
        // The value to store comes first, ahead of the component and the name, unlike the getter's
        // order.
        return BuiltInMethods.callMethodClass(type, "setFacet", TypeInfos.VOID,
                InternalTypeInfos.APEX_PAGES_COMPONENT, type, TypeInfos.STRING);
    }

    /**
     * (component, attribute name) -> the attribute's expression text.
     */
    public static AsmMethod getExpression(VfComponentTypeInfo type) {
        return BuiltInMethods.callMethodClass(type, "getExpression", TypeInfos.STRING, type, TypeInfos.STRING);
    }

    /**
     * (expression text, component, attribute name) -> nothing.
     */
    public static AsmMethod setExpression(VfComponentTypeInfo type) {
        // Same argument order as setFacet: the value, then the component, then the attribute name.
        return BuiltInMethods.callMethodClass(type, "setExpression", TypeInfos.VOID,
                TypeInfos.STRING, type, TypeInfos.STRING);
    }
}
