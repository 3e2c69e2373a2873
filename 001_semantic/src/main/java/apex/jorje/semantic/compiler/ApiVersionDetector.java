package apex.jorje.semantic.compiler;

import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.modifier.Annotation;
import apex.jorje.semantic.ast.modifier.AnnotationParameter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierOrAnnotation;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.services.Version;

/**
 * We need to determine the API Version for a CodeUnit since that
 * determines the byte code name of the root type. The annotation
 * which defines the API Version for a CodeUnit lives inside a
 * ModifierGroup which resides completely inside the CodeUnit. So
 * for each CodeUnit, we visit the AST to find the first ModifierGroup
 * and then, if the annotation is present, parse the parameter which
 * stores the API Version.
 */
public class ApiVersionDetector extends AstVisitor<ApiVersionDetector.ApiVersionScope> {

    private static final ApiVersionDetector INSTANCE = new ApiVersionDetector();

    private ApiVersionDetector() {
    }

    public static ApiVersionDetector get() {
        return INSTANCE;
    }

    @Override
    public boolean visit(UserClass node, ApiVersionScope scope) {
        // Descending lets the visitor reach the class's modifier group.
        return true; // There is only one UserClass in every CodeUnit.
    }

    @Override
    public boolean visit(Annotation node, ApiVersionScope scope) {
        // Annotations and their parameters are resolved here, before the enclosing group is
        // resolved in visitEnd.
        node.resolve();
        return true;
    }

    @Override
    public boolean visit(AnnotationParameter node, ApiVersionScope scope) {
        node.resolve();
        return true;
    }

    @Override
    public boolean visit(ModifierGroup node, ApiVersionScope scope) {
        return true;
    }

    @Override
    public void visitEnd(ModifierGroup node, ApiVersionScope scope) {
        node.resolve();
        // Every modifier group visited overwrites the result, so the group that finishes last
        // wins, including with null.
        scope.version = getVersionOverride(node);
    }

    /**
     * Any missing annotation, missing "value" parameter, non-integer value or unknown version
     * gives null, which means no override.
     */
    private Version getVersionOverride(ModifierGroup modifiers) {
        ModifierOrAnnotation annotation = modifiers.get(AnnotationTypeInfos.API_VERSION);

        if (annotation == null) {
            return null;
        }

        AnnotationParameter annotationParameter = annotation.getParameter("value");

        if (annotationParameter == null) {
            return null;
        }

        int annotationValue;
        try {
            annotationValue = annotationParameter.getIntegerValue();
        } catch (NumberFormatException e) {
            return null;
        }

        try {
            return Version.fromInternal(annotationValue);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static class ApiVersionScope extends Scope {
        Version version;

        public Version getVersion() {
            return version;
        }
    }
}
