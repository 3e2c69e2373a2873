/*
 * Builds a condition and two branch expressions from the parse node and validates all three before
 * computing the common type. Emission lays out the branches with jumps: the condition jumps to the
 * false label, the true branch is converted and jumps to the end, the false branch is converted,
 * and both paths meet at the end label. Because each branch is converted to the node's type before
 * the join, both paths leave a value of the same type on the stack.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.condition.ConditionImpl;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

/**
 * condition ? trueExpr : falseExpr. Its type is the common type of both branches (the wider
 * number, or the branch the other one can be assigned to), and each branch is converted to it.
 */
public class TernaryExpression extends Expression {

    private final Expr.TernaryExpr expr;
    private final ConditionImpl condition;
    private final Expression trueExpression;
    private final Expression falseExpression;

    public TernaryExpression(AstNode definingNode, Expr.TernaryExpr expr) {
        super(definingNode);
        this.expr = expr;
        this.condition = new ConditionImpl(this, expr.condition);
        this.trueExpression = AstNodeFactory.create(this, expr.trueExpr);
        this.falseExpression = AstNodeFactory.create(this, expr.falseExpr);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            condition.traverse(visitor, scope);
            trueExpression.traverse(visitor, scope);
            falseExpression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // All three parts are validated even if one fails, so errors in each are reported; then
        // any failure marks this node invalid with no message of its own.
        condition.validate(symbols, scope);
        trueExpression.validate(symbols, scope);
        falseExpression.validate(symbols, scope);
        if (scope.getErrors().isInvalid(condition, trueExpression, falseExpression)) {
            scope.getErrors().markInvalid(this);
            return;
        }
        TypeInfo type = ExpressionUtil.commonType(getDefiningType(), trueExpression.getType(), falseExpression.getType());
        // A null common type means neither branch type fits the other; the error names both types.
        if (type == null) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("incompatible.ternary.expression.types",
                    trueExpression.getType(), falseExpression.getType()));
            return;
        }
        setType(type);
    }

    @Override
    public void emit(Emitter emitter) {
        Label end = new Label();
        // Emits the condition's test and returns the label it jumps to when the condition is
        // false.
        Label falseLabel = condition.getFalseLabel(emitter);
        trueExpression.emit(emitter);
        // The conversion happens before the GOTO so the true path reaches the end label with the
        // node's type.
        TypeConversion.emit(expr.loc, emitter, trueExpression.getType(), getType());
        emitter.emitJump(expr.loc, Opcodes.GOTO, end);
        emitter.emit(falseLabel);
        falseExpression.emit(emitter);
        TypeConversion.emit(expr.loc, emitter, falseExpression.getType(), getType());
        emitter.emit(end);
        // The pop happens once, after the join, so it applies to whichever branch ran.
        ExpressionUtil.popIfTopLevel(this, emitter, expr.loc);
    }

    @Override
    public Loc getLoc() {
        return expr.loc;
    }
}
