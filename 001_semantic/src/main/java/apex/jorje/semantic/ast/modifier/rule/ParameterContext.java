package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Annotation context for a method parameter.
 */
public class ParameterContext extends AnnotationContext {
    private final Parameter parameter;

    public ParameterContext(Parameter node, SymbolScope scope) {
        super(node, scope);
        this.parameter = node;
    }

    @Override
    public TypeInfo getDefiningType() {
        return parameter.getDefiningType();
    }

    @Override
    public Element getElement() {
        // PARAMETER is still reported, so annotation targets can be checked against it even though
        // accept does nothing.
        return Element.PARAMETER;
    }

    @Override
    public ModifierGroup getModifiers() {
        // Modifiers come from the parameter node itself.
        return parameter.getModifiers();
    }

    /**
     * Context rules check methods, fields and types only; a parameter has nothing more to check.
     */
    @Override
    public void accept(AnnotationContextRule rule) {
    }
}
