package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.AssignmentOp;
import apex.jorje.data.ast.BinaryOp;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;

import org.objectweb.asm.Opcodes;

/**
 * left = right, or a compound left op= right (left op right, stored back into left). The value of
 * the expression is the value stored. The store expression takes the value from the top of the
 * stack.
 */
public class AssignmentExpression extends Expression {

    private final Loc loc;
    private final Expression left;
    private final Expression right;
    /** The operator of a compound assignment, else null. */
    private final BinaryOp op;
    /** The value of left read before a compound assignment, else null. */
    private final Expression leftLoad;
    private TypeInfo valueType;

    public AssignmentExpression(AstNode definingNode, Expr.AssignmentExpr expr) {
        super(definingNode);
        this.loc = Location.from(expr);
        this.left = AstNodeFactory.createStore(this, expr.left);
        this.right = AstNodeFactory.create(this, expr.right);
        this.op = expr.op instanceof AssignmentOp.OpEquals ? ((AssignmentOp.OpEquals) expr.op).op : null;
        this.leftLoad = op == null ? null : AstNodeFactory.create(this, expr.left);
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
        if (scope.getErrors().isInvalid(left, right)) {
            scope.getErrors().markInvalid(this);
            return;
        }
        // The read of a compound assignment is checked once the store is known to be valid, so an
        // unknown name is reported once.
        if (leftLoad != null) {
            leftLoad.validate(symbols, scope);
            if (scope.getErrors().isInvalid(leftLoad)) {
                scope.getErrors().markInvalid(this);
                return;
            }
        }

        valueType = right.getType();
        if (op != null) {
            valueType = BinaryExpression.getResultType(op, leftLoad.getType(), right.getType());
            if (valueType == null) {
                scope.getErrors().markInvalid(this,
                        I18nSupport.getLabel("invalid.binary.expression.types", leftLoad.getType(), right.getType()));
                return;
            }
        }
        if (!Distance.get().canAssign(getDefiningType(), valueType, left.getType())) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("illegal.assignment", valueType, left.getType()));
            return;
        }
        setType(left.getType());
    }

    @Override
    public void emit(Emitter emitter) {
        if (op == null) {
            right.emit(emitter);
        } else {
            leftLoad.emit(emitter);
            BinaryExpression.emitOperand(loc, emitter, op, leftLoad.getType(), valueType, false);
            right.emit(emitter);
            BinaryExpression.emitOperand(loc, emitter, op, right.getType(), valueType, true);
            BinaryExpression.emitOperator(loc, emitter, op, valueType);
        }
        TypeConversion.emitOrCheckCast(loc, emitter, valueType, left.getType());
        if (!isTopLevel()) {
            emitter.emit(loc, Opcodes.DUP);
        }
        left.emit(emitter);
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
