/*
 * Wraps a method or constructor node, reading its MethodInfo once at construction, and answers the
 * defining type, element kind and modifiers from that MethodInfo.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Annotation context for a method or a constructor.
 */
public class MethodContext extends AnnotationContext {
    private final MethodInfo method;

    public MethodContext(Method node, SymbolScope scope) {
        super(node, scope);
        this.method = node.getMethodInfo();
    }

    @Override
    public TypeInfo getDefiningType() {
        return method.getDefiningType();
    }

    @Override
    public Element getElement() {
        return method.isConstructor() ? Element.CONSTRUCTOR : Element.METHOD;
    }

    @Override
    public ModifierGroup getModifiers() {
        return method.getModifiers();
    }

    @Override
    public void accept(AnnotationContextRule rule) {
        // Double dispatch: the call selects the rule's MethodContext overload, so a rule's method
        // checks run only for method contexts.
        rule.validate(this);
    }

    public MethodInfo getMethodInfo() {
        return method;
    }
}
