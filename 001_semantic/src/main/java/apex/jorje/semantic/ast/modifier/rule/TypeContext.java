/*
 * Wraps a type with its AST node and scope so annotation rules can validate types. accept
 * double-dispatches to the rule's validate(TypeContext) overload. The type is given directly or
 * taken from a Compilation node, and both the element kind and the modifiers are read from it.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.type.TypeInfo;

public class TypeContext extends AnnotationContext {
    private final TypeInfo type;

    public TypeContext(TypeInfo type, AstNode node, SymbolScope scope) {
        super(node, scope);
        this.type = type;
    }

    /**
     * Taking the type from the compilation keeps the node and the type from disagreeing.
     */
    public TypeContext(Compilation node, SymbolScope scope) {
        super(node, scope);
        this.type = node.getDefiningType();
    }

    @Override
    public TypeInfo getDefiningType() {
        return type;
    }

    @Override
    public Element getElement() {
        // Anonymous units map to CLASS like named classes; any unit type not listed leaves the
        // switch and throws.
        switch (type.getUnitType()) {
            case CLASS:
                return Element.CLASS;
            case INTERFACE:
                return Element.INTERFACE;
            case ENUM:
                return Element.ENUM;
            case ANONYMOUS:
                return Element.CLASS;
        }

        throw new UnexpectedCodePathException();
    }

    @Override
    public ModifierGroup getModifiers() {
        return type.getModifiers();
    }

    @Override
    public void accept(AnnotationContextRule visitor) {
        // Because this has static type TypeContext, the type overload of the rule is chosen.
        visitor.validate(this);
    }
}
