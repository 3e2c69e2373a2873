/*
 * Produces the System.Type of a named type by looking it up at run time. validate resolves the
 * written type name relative to the defining type and rejects the expression when the type is
 * unresolved or not visible from here; otherwise its type is System.Type. emit pushes the resolved
 * type's byte code name as a String and calls the static forName, so validate must have set
 * referencedType first. The expression has no children to traverse.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;

/**
 * Foo.class: the System.Type of a type, looked up at run time by the type's byte code name.
 */
public class ClassRefExpression extends Expression {

    /**
     * Static forName(String) returning a System.Type; emit feeds it the byte code name pushed just
     * before.
     */
    private static final AsmMethod FOR_NAME = AsmMethod.builder()
            .invokeStatic()
            .setDefiningTypeAsByteCodeName(InternalTypeInfos.SYSTEM_TYPE)
            .setFunction("forName")
            .setSignature(InternalTypeInfos.SYSTEM_TYPE, TypeInfos.STRING)
            .build();

    private final Expr.ClassRefExpr expr;
    /**
     * Resolved in validate and read by emit; it may still be unresolved when validate has rejected
     * the expression.
     */
    private TypeInfo referencedType;

    public ClassRefExpression(AstNode definingNode, Expr.ClassRefExpr expr) {
        super(definingNode);
        this.expr = expr;
        // Marked not nullable from construction, before validation, because emit's result always
        // comes from forName.
        setNotNullable();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // With no child nodes, the result of visit changes nothing.
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        referencedType = symbols.lookupTypeInfo(getDefiningType(), expr.type);
        // The error for an unresolved type comes from UnresolvedErrorCalculator rather than from a
        // single fixed label.
        if (!referencedType.isResolved()) {
            scope.getErrors().markInvalid(this, UnresolvedErrorCalculator.getErrors(referencedType));
            return;
        }
        // Visibility takes into account whether the code is in a test method, so one type
        // reference can pass in a test and fail elsewhere.
        if (!Visibility.isTypeVisible(symbols.getAccessEvaluator(), getDefiningType(), referencedType, scope.isTestMethod())) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("type.not.visible", referencedType));
            return;
        }
        setType(InternalTypeInfos.SYSTEM_TYPE);
    }

    @Override
    public void emit(Emitter emitter) {
        // The byte code name, not the source name, is what gets passed to forName.
        emitter.push(expr.loc, referencedType.getByteCodeName());
        emitter.emit(expr.loc, FOR_NAME);
        ExpressionUtil.popIfTopLevel(this, emitter, expr.loc);
    }

    @Override
    public Loc getLoc() {
        return expr.loc;
    }
}
