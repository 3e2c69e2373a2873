/*
 * Reads the SFDC_ONLY annotation and its optional "value" parameter from a modifier group. Both
 * methods return false when the annotation is absent. They differ only when the parameter is
 * missing, so the group must be resolved first for get() to see the annotation.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;

public class StandardAnnotationsUtil {
    /**
     * True only when the annotation is present and has a "value" parameter that is false. The
     * annotation with no parameter gives false.
     */
    public static boolean isSfdcOnlyExplicitlyDisabled(ModifierGroup modifiers) {
        ModifierOrAnnotation annotation = modifiers.get(AnnotationTypeInfos.SFDC_ONLY);
        if (annotation == null) {
            return false;
        }

        AnnotationParameter parameter = annotation.getParameter("value");

        return parameter != null && !parameter.getBooleanValue();
    }

    /**
     * True when the annotation is present and "value" is either missing or true. The annotation
     * with no parameter gives true.
     */
    public static boolean isSfdcOnlyEnabled(ModifierGroup modifiers) {
        ModifierOrAnnotation annotation = modifiers.get(AnnotationTypeInfos.SFDC_ONLY);
        if (annotation == null) {
            return false;
        }

        AnnotationParameter parameter = annotation.getParameter("value");

        return parameter == null || parameter.getBooleanValue();
    }
}
