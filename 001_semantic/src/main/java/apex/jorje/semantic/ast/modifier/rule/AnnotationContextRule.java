package apex.jorje.semantic.ast.modifier.rule;

/**
 * Objects that implement {@link AnnotationContextRule} will receive notifications
 * about the particular {@link Element} that the modifier belongs to.
 */
public interface AnnotationContextRule {
    /**
     * ctx.accept calls whichever overload matches the element kind, so each rule must handle
     * methods, fields and types.
     */
    void validate(MethodContext ctx);
    void validate(FieldContext ctx);
    void validate(TypeContext ctx);
}
