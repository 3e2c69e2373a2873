/*
 * Types and emits comparisons and the short-circuit && and ||, always producing a boxed Boolean.
 * validate requires Boolean operands for && and ||; for a comparison it works out comparisonType,
 * which is Id for Id against Id or String, Object for an exact comparison or a null literal, else
 * a canonical common or number type. emit either calls emitComparison or lays out the
 * short-circuit jumps; both then share one tail that pushes true or false at falseLabel and boxes
 * the result. Conditions call emitComparison and then getFalseLabel, so the label they read
 * belongs to the last emission.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.BooleanOp;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

/**
 * A comparison (== === != !== <> < > <= >=) or a short-circuit && / ||; the value is a Boolean.
 * A comparison converts both operands to a common type and jumps through the Comparison that
 * ComparisonFactory picks for that type; conditions use that jump directly (emitComparison).
 */
public class BooleanExpression extends Expression {

    private final Expr.BooleanExpr expr;
    private final Expression left;
    private final Expression right;
    /**
     * Fixed in the constructor; any operator other than And or Or counts as a comparison.
     */
    private final BooleanExpressionType booleanExpressionType;
    /**
     * Set only by validate, and only for comparisons; it stays null for && and ||, and
     * ComparisonFactory reads it.
     */
    private TypeInfo comparisonType;
    /**
     * Replaced by a new Label on each emission, so a label already placed in the code is never
     * reused.
     */
    private Label falseLabel;

    public BooleanExpression(AstNode definingNode, Expr.BooleanExpr expr) {
        super(definingNode);
        this.expr = expr;
        this.left = AstNodeFactory.create(this, expr.left);
        this.right = AstNodeFactory.create(this, expr.right);
        this.booleanExpressionType = expr.op instanceof BooleanOp.And ? BooleanExpressionType.AND
                : expr.op instanceof BooleanOp.Or ? BooleanExpressionType.OR : BooleanExpressionType.COMPARISON;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            left.traverse(visitor, scope);
            right.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        left.validate(symbols, scope);
        right.validate(symbols, scope);
        // An invalid operand already carries its own error, so this node is only marked invalid.
        if (scope.getErrors().isInvalid(left, right)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        TypeInfo leftType = left.getType();
        TypeInfo rightType = right.getType();
        if (booleanExpressionType != BooleanExpressionType.COMPARISON) {
            // The error names the non-Boolean operand, and the left one when both are wrong.
            if (!ExpressionUtil.isBoolean(leftType) || !ExpressionUtil.isBoolean(rightType)) {
                scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.logical.type",
                        ExpressionUtil.isBoolean(leftType) ? rightType : leftType));
                return;
            }
        } else {
            // An Id compares with an Id or a String by the Id rules.
            comparisonType = isIdOrString(leftType) && isIdOrString(rightType)
                    && (leftType.getBasicType() == BasicType.ID || rightType.getBasicType() == BasicType.ID)
                    ? TypeInfos.ID
                    : ExpressionUtil.commonType(getDefiningType(), leftType, rightType);
            // No common type, for example a String against an Integer, makes the comparison
            // invalid.
            if (comparisonType == null) {
                scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.comparison.types", leftType, rightType));
                return;
            }
            // < > <= >= need both operand types to allow ordering, checked on each side's own type
            // and not on the common type.
            if (isInequality() && (!leftType.getBasicType().allowsInequality()
                    || !rightType.getBasicType().allowsInequality())) {
                scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.inequality.type", leftType, rightType));
                return;
            }
            // Exact (in)equality compares references; so does any comparison with a null literal.
            if (isExact() || leftType.getBasicType() == BasicType.NULL || rightType.getBasicType() == BasicType.NULL) {
                comparisonType = TypeInfos.OBJECT;
            } else if (ExpressionUtil.numberType(comparisonType.getBasicType()) != null) {
                // the canonical boxed type, which Emitter.box/unbox pair up
                comparisonType = ExpressionUtil.numberType(comparisonType.getBasicType());
            }
        }
        // Both paths end by pushing a literal true or false and boxing it, so the value is never
        // null.
        setType(TypeInfos.BOOLEAN);
        setNotNullable();
    }

    @Override
    public void emit(Emitter emitter) {
        // Shared end of the true and false paths, where the boxed result is produced.
        Label end = new Label();
        if (booleanExpressionType == BooleanExpressionType.COMPARISON) {
            emitComparison(emitter);
        } else {
            // && jumps to false as soon as one side is false; || jumps to true as soon as one is true.
            falseLabel = new Label();
            // For &&, a false left operand jumps straight to false; for ||, a true one jumps to
            // trueLabel, so true || x never evaluates x.
            Label trueLabel = new Label();
            boolean and = booleanExpressionType == BooleanExpressionType.AND;
            left.emit(emitter);
            emitter.unbox(TypeInfos.BOOLEAN);
            emitter.emitJump(expr.loc, and ? Opcodes.IFEQ : Opcodes.IFNE, and ? falseLabel : trueLabel);
            right.emit(emitter);
            emitter.unbox(TypeInfos.BOOLEAN);
            // The right operand decides in both cases: false jumps to falseLabel, true falls
            // through to trueLabel.
            emitter.emitJump(expr.loc, Opcodes.IFEQ, falseLabel);
            emitter.emit(trueLabel);
        }
        // The true path pushes true and jumps over the false push; falseLabel, placed by either
        // branch, pushes false.
        emitter.push(expr.loc, true);
        emitter.emitJump(expr.loc, Opcodes.GOTO, end);
        emitter.emit(falseLabel);
        emitter.push(expr.loc, false);
        emitter.emit(end);
        emitter.box(TypeInfos.BOOLEAN);
        // When the expression stands alone as a statement, its value is discarded here.
        ExpressionUtil.popIfTopLevel(this, emitter, expr.loc);
    }

    @Override
    public Loc getLoc() {
        return expr.loc;
    }

    public BooleanExpressionType getBooleanExpressionType() {
        return booleanExpressionType;
    }

    /**
     * Emits both operands and a jump to getFalseLabel() taken when the comparison is false; the
     * code falls through when it is true.
     */
    public void emitComparison(Emitter emitter) {
        // A fresh label is made on each call, so emitting the same node twice never places one
        // label twice.
        falseLabel = new Label();
        // The Comparison object depends on both the validated comparisonType and the operator
        // written, so validate must run before this call.
        Comparison comparison = ComparisonFactory.get(comparisonType, expr.op);
        emitComparisonOperand(emitter, comparison, left);
        emitComparisonOperand(emitter, comparison, right);
        comparison.emitJump(expr.loc, emitter, falseLabel);
    }

    /**
     * Meaningful only after emit or emitComparison has run; before that it is null.
     */
    public Label getFalseLabel() {
        return falseLabel;
    }

    /**
     * Each operand is converted right after it is pushed, as the Comparison expects, and the left
     * one first.
     */
    private void emitComparisonOperand(Emitter emitter, Comparison comparison, Expression operand) {
        operand.emit(emitter);
        comparison.emitOperand(expr.loc, emitter, operand.getType(), comparisonType);
    }

    private boolean isInequality() {
        return expr.op instanceof BooleanOp.LessThan || expr.op instanceof BooleanOp.GreaterThan
                || expr.op instanceof BooleanOp.LessThanEqual || expr.op instanceof BooleanOp.GreaterThanEqual;
    }

    private boolean isExact() {
        return expr.op instanceof BooleanOp.TripleEqual || expr.op instanceof BooleanOp.NotTripleEqual;
    }

    private static boolean isIdOrString(TypeInfo type) {
        return type.getBasicType() == BasicType.ID || type.getBasicType() == BasicType.STRING;
    }
}
