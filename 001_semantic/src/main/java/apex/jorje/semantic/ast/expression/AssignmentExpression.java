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
        // Only an OpEquals carries a binary operator; a plain = leaves op null.
        this.op = expr.op instanceof AssignmentOp.OpEquals ? ((AssignmentOp.OpEquals) expr.op).op : null;
        // A second node built from the same source expression reads the target, because the left
        // node can only store.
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

        // For a compound assignment the stored value is the result of the operator, so valueType
        // is what must be assignable to the target.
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
        // The expression's type is the target's type, not valueType.
        setType(left.getType());
    }

    @Override
    public void emit(Emitter emitter) {
        // In stack words. It stays 0 for a plain assignment, where the store expression pushes its
        // own receiver after the value.
        int receiverSize = 0;
        if (op == null) {
            right.emit(emitter);
        } else {
            receiverSize = emitRead(emitter, leftLoad);
            BinaryExpression.emitOperand(loc, emitter, op, leftLoad.getType(), valueType, false);
            right.emit(emitter);
            BinaryExpression.emitOperand(loc, emitter, op, right.getType(), valueType, true);
            BinaryExpression.emitOperator(loc, emitter, op, valueType);
        }
        // The conversion comes before the copy, so the value left as the expression's result
        // already has the target's type.
        TypeConversion.emitOrCheckCast(loc, emitter, valueType, left.getType());
        if (!isTopLevel()) {
            // When the value is used further, a copy goes below the receiver, so the write takes
            // receiver and value and the copy remains. For list[i] += 1 the stack list, index,
            // value becomes value, list, index, value.
            emitter.emit(loc, dupBelow(receiverSize));
        }
        if (op == null) {
            left.emit(emitter);
        } else {
            emitWrite(emitter, left);
        }
    }

    /**
     * Reads the target of a compound assignment, ++ or -- so that its receiver, and the index of a
     * list element, are evaluated once: they stay on the stack below the value read, for emitWrite.
     * Gives their size in stack words.
     */
    static int emitRead(Emitter emitter, Expression load) {
        if (load instanceof NestedExpression) {
            return emitRead(emitter, ((NestedExpression) load).getExpression());
        }
        // Only variables, list elements and parenthesized forms of them are handled; any other
        // load fails the cast.
        return load instanceof ArrayLoadExpression
                ? ((ArrayLoadExpression) load).emitRead(emitter)
                : ((VariableExpression) load).emitRead(emitter);
    }

    /**
     * Stores the value on the stack through the receiver that emitRead left below it.
     */
    static void emitWrite(Emitter emitter, Expression store) {
        if (store instanceof NestedStoreExpression) {
            emitWrite(emitter, ((NestedStoreExpression) store).getExpression());
        } else if (store instanceof ArrayStoreExpression) {
            ((ArrayStoreExpression) store).emitWrite(emitter);
        } else {
            ((VariableExpression) store).emitWrite(emitter);
        }
    }

    /**
     * The instruction that copies the value on the stack below a receiver of the given size.
     */
    static int dupBelow(int receiverSize) {
        // 0 words uses DUP, 1 word uses DUP_X1, and anything larger uses DUP_X2, such as a list
        // and an int index.
        return receiverSize == 0 ? Opcodes.DUP : receiverSize == 1 ? Opcodes.DUP_X1 : Opcodes.DUP_X2;
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
