/*
 * Wraps a source expression as a branch condition. The constructor builds the child expression
 * node, validate checks that it resolves to boolean, and emit writes bytecode that falls through
 * when the test is true and jumps to a false label otherwise. Emission runs a one-off visitor over
 * the child. A comparison emits its own compare-and-jump; any other expression is evaluated,
 * unboxed and tested against zero. The false label from the latest emit is kept in a field and
 * read back by getFalseLabel.
 */
package apex.jorje.semantic.ast.condition;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.BooleanExpression;
import apex.jorje.semantic.ast.expression.BooleanExpressionType;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.NoopScope;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class ConditionImpl implements Condition {
    private final TypeInfo definingType;
    private final Loc loc;
    private final Expression condition;
    /**
     * Replaced on every emit and null until the first one, so getFalseLabel emits before reading
     * it.
     */
    private Label falseLabel;

    public ConditionImpl(AstNode definingNode, Expr expr) {
        this.definingType = definingNode.getDefiningType();
        this.loc = Location.from(expr);
        this.condition = AstNodeFactory.create(this, expr);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            this.condition.traverse(visitor, scope);
        }

        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        this.condition.validate(symbols, scope);

        // An invalid child already carries its own error, so the condition is only marked invalid,
        // without a second message.
        if (scope.getErrors().isInvalid(this.condition)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        // Only the exact boolean type passes; any other type, e.g. Integer, gets an
        // invalid.condition.type error that names that type.
        if (this.condition.getType().equals(TypeInfos.BOOLEAN)) {
            return;
        }

        scope.getErrors().markInvalid(this,
                I18nSupport.getLabel("invalid.condition.type", new Object[]{this.condition.getType()}));
    }

    @Override
    public void emit(Emitter emitter) {
        // Each visit returns false, so the traversal never descends into the expression's
        // children; only the root node decides how the test is emitted.
        condition.traverse(new AstVisitor<NoopScope>() {

            @Override
            protected boolean defaultVisit() {
                Label falseLabel = new Label();

                ConditionImpl.this.condition.emit(emitter);
                // The value is unboxed to a primitive and IFEQ jumps to the false label when it is
                // 0, so the true path falls through.
                emitter.unbox(ConditionImpl.this.condition.getType());
                emitter.emitJump(ConditionImpl.this.loc, Opcodes.IFEQ, falseLabel);

                ConditionImpl.this.falseLabel = falseLabel;

                return false;
            }

            @Override
            public boolean visit(BooleanExpression node, NoopScope scope) {
                if (node.getBooleanExpressionType() != BooleanExpressionType.COMPARISON) {
                    return defaultVisit();
                }

                // The comparison writes its own conditional jump and supplies its own false label,
                // so no separate boolean value or IFEQ is needed.
                node.emitComparison(emitter);
                ConditionImpl.this.falseLabel = node.getFalseLabel();
                return false;
            }
        }, NoopScope.get());
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    @Override
    public Loc getLoc() {
        // Reports the child's location, not the stored loc; the stored loc is used only for the
        // jump instruction.
        return condition.getLoc();
    }

    /**
     * Emits the condition and returns its new false label; a statement inside a finally block is
     * emitted once for each way out of the try, and each copy needs its own test.
     */
    @Override
    public Label getFalseLabel(Emitter emitter) {
        emit(emitter);
        return falseLabel;
    }
}
