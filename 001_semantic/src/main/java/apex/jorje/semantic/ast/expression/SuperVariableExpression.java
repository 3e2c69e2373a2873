/*
 * Handles the "super" keyword. It is validated through the same instance-context check as "this",
 * then typed as the defining type's super type. Emission loads local slot 0 exactly as "this"
 * does, so only the static type differs.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

/**
 * "super": the current instance seen as its super type; methods called on it are not dispatched
 * virtually.
 */
public class SuperVariableExpression extends Expression {

    private final Loc loc;

    public SuperVariableExpression(AstNode definingNode, Expr.SuperVariableExpr x) {
        super(definingNode);
        this.loc = x.loc;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // In a static context the check has already marked the node invalid, with "super" in the
        // message.
        if (!ThisVariableExpression.checkInstanceContext(symbols, scope, this, loc, "super")) {
            return;
        }
        TypeInfo superType = getDefiningType().parents().superType();
        // A type with no super type gets the no.super.type error, and the node is left without a
        // type.
        if (superType == null) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("no.super.type", getDefiningType()));
            return;
        }
        setType(superType);
        // The node is marked not nullable only once a type has been set.
        setNotNullable();
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitVar(loc, Opcodes.ALOAD, 0);
        // Used as a statement, the loaded instance is discarded.
        if (isTopLevel()) {
            emitter.emit(loc, Opcodes.POP);
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
