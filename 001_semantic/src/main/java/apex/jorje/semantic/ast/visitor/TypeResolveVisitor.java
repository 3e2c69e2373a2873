/*
 * Resolves properties, fields, parameters, methods, annotations, annotation parameters and
 * modifier groups as the walk reaches them. Most of these use the scope's symbols; annotations and
 * modifier groups resolve without them. defaultVisit returns true, so node kinds without an
 * override are still descended into.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.modifier.Annotation;
import apex.jorje.semantic.ast.modifier.AnnotationParameter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;

public class TypeResolveVisitor extends AstVisitor<SymbolScope> {
    @Override
    protected boolean defaultVisit() {
        return true;
    }

    @Override
    public boolean visit(Property node, SymbolScope scope) {
        node.resolve(scope.getSymbols());
        return true;
    }

    @Override
    public boolean visit(Field node, SymbolScope scope) {
        node.resolve(scope.getSymbols());
        return true;
    }

    @Override
    public boolean visit(Parameter node, SymbolScope scope) {
        node.resolve(scope.getSymbols());
        return true;
    }

    /**
     * Returns true without resolving. The method is resolved in visitEnd instead, after every
     * child node has been visited and had its own resolve call.
     */
    @Override
    public boolean visit(Method node, SymbolScope scope) {
        return true;
    }

    @Override
    public void visitEnd(Method node, SymbolScope scope) {
        node.resolve(scope.getSymbols());
    }

    @Override
    public boolean visit(Annotation node, SymbolScope scope) {
        node.resolve();
        return true;
    }

    @Override
    public boolean visit(AnnotationParameter node, SymbolScope scope) {
        node.resolve();
        return true;
    }

    /**
     * Resolution is deferred to visitEnd, so it runs only after all of the group's child nodes
     * have been visited.
     */
    @Override
    public void visitEnd(ModifierGroup node, SymbolScope scope) {
        node.resolve();
    }
}
