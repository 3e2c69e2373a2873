package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.Version;

/**
 * A {@link AnnotationContext} object contains the necessary information for two things:
 *
 * (1) does this annotation apply to this element
 *
 * (2) what version is this element defined in
 *
 * For example, an annotation applied to a method would fill out all the
 * methods listed below.
 */
public abstract class AnnotationContext {

    private final SymbolScope scope;
    private final AstNode node;

    AnnotationContext(AstNode node, SymbolScope scope) {
        this.scope = scope;
        this.node = node;
    }

    /**
     * Returns the {@link TypeInfo} which defines the {@link Element}
     */
    public abstract TypeInfo getDefiningType();

    /**
     * Returns the {@link Element} associated with the {@link AstNode}.
     */
    public abstract Element getElement();

    public abstract ModifierGroup getModifiers();

    public abstract void accept(AnnotationContextRule rule);

    public final AstNode getNode() {
        return node;
    }

    /**
     * Reads the version from the type that defines the node, not from the annotation itself.
     */
    public final Version getVersion() {
        return node.getDefiningType().getCodeUnitDetails().getVersion();
    }

    public final boolean isTrusted() {
        return node.getDefiningType().getCodeUnitDetails().isTrusted();
    }

    /**
     * Marks the node with an error message
     */
    public void addError(String error) {
        // The error is recorded on the node but points at the location of its modifiers.
        scope.getErrors().markInvalid(getNode(), getModifiers().getLoc(), error);
    }

    public void addNodeError(String error) {
        // Same as addError, but the error points at the node's own location.
        scope.getErrors().markInvalid(getNode(), getNode().getLoc(), error);
    }

    public SymbolScope getScope() {
        return scope;
    }
}
