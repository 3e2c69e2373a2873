/*
 * Compiles the one-operand operators. Each node holds a read node over the operand and, only for
 * ++x and --x, a store node. Validation checks the read and store first, then either resolves and
 * checks a cast target or checks the operand's basic type against the operator. Emission takes one
 * of three paths: increments read, change, optionally copy and write back; casts convert or
 * check-cast; the other operators unbox, apply one JVM opcode and box again. PostfixExpression
 * reuses emitIncrement and its Decimal method handles.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.PrefixOp;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * The unary operators + - ! ~, the increments ++x and --x, and the cast (Type) x.
 */
public class PrefixExpression extends Expression {

    /**
     * Decimal arithmetic is emitted as method calls on the Decimal value instead of arithmetic
     * opcodes; add and subtract each take one Decimal argument.
     */
    private static final AsmMethod DECIMAL_NEGATE = BinaryExpression.decimal("negate");
    private static final AsmMethod DECIMAL_ADD = BinaryExpression.decimal("add", TypeInfos.DECIMAL);
    private static final AsmMethod DECIMAL_SUBTRACT = BinaryExpression.decimal("subtract", TypeInfos.DECIMAL);

    private final Expr.PrefixExpr expr;
    private final Expression expression;
    /** Where ++x and --x store the new value, else null. */
    private final Expression store;

    public PrefixExpression(AstNode definingNode, Expr.PrefixExpr expr) {
        super(definingNode);
        this.expr = expr;
        this.expression = AstNodeFactory.create(this, expr.expr);
        // The store node exists only for the two increment operators; the emit code tests it for
        // null to choose the increment path.
        this.store = expr.op instanceof PrefixOp.PrefixInc || expr.op instanceof PrefixOp.PrefixDec
                ? AstNodeFactory.createStore(this, expr.expr)
                : null;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        expression.validate(symbols, scope);
        if (scope.getErrors().isInvalid(expression)) {
            scope.getErrors().markInvalid(this);
            return;
        }
        // ++x and --x also store; checked after the read so an unknown name is reported once.
        if (store != null) {
            store.validate(symbols, scope);
            if (scope.getErrors().isInvalid(store)) {
                scope.getErrors().markInvalid(this);
                return;
            }
        }

        TypeInfo operandType = expression.getType();
        BasicType basicType = operandType.getBasicType();
        if (expr.op instanceof PrefixOp.Cast) {
            validateCast(symbols, scope, operandType);
            return;
        }
        // Not needs a Boolean, ~ needs an Integer or Long, and +, -, ++ and -- accept any number.
        // For example, ~ on a Double fails here with invalid.unary.operand.type.
        boolean valid = expr.op instanceof PrefixOp.Not ? basicType == BasicType.BOOLEAN
                : expr.op instanceof PrefixOp.BitwiseComplement ? basicType.isIntegerOrLong()
                : basicType.isNumber();
        if (!valid) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.unary.operand.type", operandType));
            return;
        }
        // The result type comes from numberType applied to the operand's basic type.
        setType(ExpressionUtil.numberType(basicType));
    }

    private void validateCast(SymbolResolver symbols, ValidationScope scope, TypeInfo from) {
        // The target is resolved from the cast's type name, looked up in the context of the
        // defining type.
        TypeInfo to = symbols.lookupTypeInfo(getDefiningType(), ((PrefixOp.Cast) expr.op).type);
        if (!to.isResolved()) {
            scope.getErrors().markInvalid(this, UnresolvedErrorCalculator.getErrors(to));
            return;
        }
        if (!Visibility.isTypeVisible(symbols.getAccessEvaluator(), getDefiningType(), to, scope.isTestMethod())) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("type.not.visible", to));
            return;
        }
        // A cast converts between numbers, or narrows or widens a reference.
        boolean valid = from.getBasicType() == BasicType.NULL
                || (from.getBasicType().isNumber() && to.getBasicType().isNumber())
                || Distance.get().canAssign(getDefiningType(), from, to)
                || Distance.get().canAssign(getDefiningType(), to, from)
                || from.getUnitType() == UnitType.INTERFACE || to.getUnitType() == UnitType.INTERFACE;
        if (!valid) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.cast.type", from, to));
            return;
        }
        // The node takes the target type; emit compares it with the operand's type to choose the
        // conversion.
        setType(to);
    }

    @Override
    public void emit(Emitter emitter) {
        Loc loc = expr.loc;
        TypeInfo type = getType();
        if (store != null) {
            // Unlike postfix, the increment comes before the copy, so an enclosing expression sees
            // the new value. No pop is needed afterwards because the copy is made only when the
            // value is used.
            int receiverSize = AssignmentExpression.emitRead(emitter, expression);
            emitIncrement(loc, emitter, type, expr.op instanceof PrefixOp.PrefixInc);
            if (!isTopLevel()) {
                emitter.emit(loc, AssignmentExpression.dupBelow(receiverSize));
            }
            AssignmentExpression.emitWrite(emitter, store);
            return;
        }
        // For unary plus this is the only instruction: the operand's boxed value is the result
        // unchanged.
        expression.emit(emitter);

        if (expr.op instanceof PrefixOp.Cast) {
            TypeConversion.emitOrCheckCast(loc, emitter, expression.getType(), type);
        } else if (expr.op instanceof PrefixOp.Negative && type.getBasicType() == BasicType.DECIMAL) {
            emitter.emit(loc, DECIMAL_NEGATE);
        } else if (!(expr.op instanceof PrefixOp.Positive)) {
            // - ~ ! on the unboxed value; ~x is x ^ -1 and !x is x ^ 1
            emitter.unbox(type);
            if (expr.op instanceof PrefixOp.Negative) {
                // getOpcode turns INEG into LNEG or DNEG when asmType gives long or double.
                emitter.emit(loc, asmType(type).getOpcode(Opcodes.INEG));
            } else {
                // LXOR needs a long constant. Integer and Boolean operands take an int constant, 1
                // for Not and -1 for ~. Not never reaches the long branch because validation
                // requires a Boolean.
                if (type.getBasicType() == BasicType.LONG) {
                    emitter.push(loc, -1L);
                } else {
                    emitter.push(loc, expr.op instanceof PrefixOp.Not ? 1 : -1);
                }
                emitter.emit(loc, asmType(type).getOpcode(Opcodes.IXOR));
            }
            emitter.box(type);
        }
        // Pops the result when the expression stands alone as a statement.
        ExpressionUtil.popIfTopLevel(this, emitter, loc);
    }

    @Override
    public Loc getLoc() {
        return expr.loc;
    }

    public Expr.PrefixExpr getExpr() {
        return expr;
    }

    /**
     * Adds or subtracts one from the boxed number of the given (canonical number) type on the stack.
     */
    static void emitIncrement(Loc loc, Emitter emitter, TypeInfo type, boolean increment) {
        // Decimal pushes the static Decimal ONE and calls add or subtract, leaving the new Decimal
        // on the stack.
        if (type.getBasicType() == BasicType.DECIMAL) {
            emitter.emitField(loc, Opcodes.GETSTATIC, TypeInfos.DECIMAL.getByteCodeName(), "ONE",
                    TypeInfos.DECIMAL.getTypeSignature());
            emitter.emit(loc, increment ? DECIMAL_ADD : DECIMAL_SUBTRACT);
            return;
        }
        // Other types unbox, push a one of the matching primitive kind and apply the add or
        // subtract opcode for that kind, then box again. For example, a Long 4 becomes 4L + 1L =
        // 5L through LADD.
        emitter.unbox(type);
        switch (type.getBasicType()) {
            case LONG:
                emitter.push(loc, 1L);
                break;
            case DOUBLE:
                emitter.push(loc, 1.0d);
                break;
            default:
                emitter.push(loc, 1);
                break;
        }
        emitter.emit(loc, asmType(type).getOpcode(increment ? Opcodes.IADD : Opcodes.ISUB));
        emitter.box(type);
    }

    /**
     * Maps a basic type to the JVM type whose getOpcode picks the int, long or double form. Every
     * type other than Long and Double, Boolean included, uses int opcodes.
     */
    private static Type asmType(TypeInfo type) {
        switch (type.getBasicType()) {
            case LONG:
                return Type.LONG_TYPE;
            case DOUBLE:
                return Type.DOUBLE_TYPE;
            default:
                return Type.INT_TYPE;
        }
    }

}
