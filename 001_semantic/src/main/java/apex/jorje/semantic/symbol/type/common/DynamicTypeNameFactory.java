/*
 * Builds byte-code names for types created at run time from metadata, namely Visualforce
 * components and flow interviews, by joining name parts with "/".
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;

public class DynamicTypeNameFactory {
    private static final String DYNAMIC = "dynamic_";
    private static final String INTERVIEW = "Interview";
    private static final String VF_COMPONENT = "com/salesforce/api/VisualForceComponent/";

    /**
     * The namespace and the component name are lower-cased, so names differing only in case map to
     * the same byte-code name. The fixed path prefix is then prepended to the joined parts.
     */
    public static String createVfComponent(Namespace namespace, String name) {
        return VF_COMPONENT + TypeNameUtil.createName(
                "/",
                Namespaces.VF_COMPONENT.toString(),
                namespace.getNameLower(),
                name.toLowerCase());
    }

    /**
     * Unlike createVfComponent, the flow name keeps its case and is prefixed with "dynamic_"
     * before being joined after the flow namespace, "Interview" and the lower-cased namespace.
     */
    public static String createFlowInterview(Namespace namespace, String name) {
        return TypeNameUtil.createName("/", Namespaces.FLOW.toString(), INTERVIEW, namespace.getNameLower(), DYNAMIC + name);
    }

}
