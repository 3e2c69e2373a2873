package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.statement.VariableDeclaration;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Annotation context for a local variable declaration.
 */
public class LocalContext extends AnnotationContext {
    private final VariableDeclaration declaration;

    public LocalContext(VariableDeclaration node, SymbolScope scope) {
        super(node, scope);
        this.declaration = node;
    }

    @Override
    public TypeInfo getDefiningType() {
        return declaration.getDefiningType();
    }

    @Override
    public Element getElement() {
        // LOCAL is still reported, so annotation targets can be checked against it even though
        // accept does nothing.
        return Element.LOCAL;
    }

    @Override
    public ModifierGroup getModifiers() {
        return declaration.getLocalInfo().getModifiers();
    }

    /**
     * Context rules check methods, fields and types only; a local has nothing more to check.
     */
    @Override
    public void accept(AnnotationContextRule rule) {
    }
}
