/*
 * Adapts a Field or Property AST node into an AnnotationContext, so annotation rules can ask for
 * its defining type, element kind and modifiers. All three answers come from the node's FieldInfo,
 * captured at creation, while the element is fixed by the factory used: PROPERTY or FIELD. accept
 * dispatches to the FieldContext overload of AnnotationContextRule.validate.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

public class FieldContext extends AnnotationContext {
    private final FieldInfo field;
    private final Element element;

    /**
     * Private so that instances come only from the two factories, which pair each node type with
     * its matching element.
     */
    private FieldContext(AstNode node, FieldInfo field, SymbolScope scope, Element element) {
        super(node, scope);
        this.field = field;
        this.element = element;
    }

    public static FieldContext create(Property node, SymbolScope scope) {
        return new FieldContext(node, node.getFieldInfo(), scope, Element.PROPERTY);
    }

    public static FieldContext create(Field node, SymbolScope scope) {
        return new FieldContext(node, node.getFieldInfo(), scope, Element.FIELD);
    }

    @Override
    public TypeInfo getDefiningType() {
        return field.getDefiningType();
    }

    @Override
    public Element getElement() {
        return element;
    }

    @Override
    public ModifierGroup getModifiers() {
        return field.getModifiers();
    }

    @Override
    public void accept(AnnotationContextRule visitor) {
        // Double dispatch selects the FieldContext overload; AuraEnabledContextRule, for one, then
        // checks the field type with a single visitor.
        visitor.validate(this);
    }

    public FieldInfo getFieldInfo() {
        return field;
    }
}
