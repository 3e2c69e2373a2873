/*
 * Types and emits a binary arithmetic, concatenation, shift or bitwise expression. validate
 * validates both operands, then asks getResultType for the result type and rejects the pair when
 * it gives null. emit pushes the left operand, prepares it with emitOperand, does the same for the
 * right operand, and lets emitOperator combine the two into a boxed result. emit reads the type
 * that validate stored through getType, so validate must run first. The static helpers
 * getResultType, emitOperand and emitOperator are also called by AssignmentExpression for compound
 * assignments such as x += y.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.BinaryOp;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

import java.math.MathContext;

/**
 * Arithmetic (+ - * /), String concatenation (+ with a String on either side), shifts and the
 * bitwise operators (on Integers and Longs, and & | ^ on Booleans). Numbers are promoted to the
 * wider operand type: Integer, Long, Double, Decimal.
 */
public class BinaryExpression extends Expression {

    /**
     * Type of java.math.MathContext, used only to load the DECIMAL128 constant that Decimal
     * division passes to divide.
     */
    private static final TypeInfo MATH_CONTEXT = InternalTypeInfo.builder().setNameViaClass(MathContext.class).buildResolved();

    /**
     * Turns whatever operand is on the stack into a String before a concatenation; it is applied
     * to both sides, even one that is already a String.
     */
    private static final AsmMethod STRING_VALUE_OF = AsmMethod.builder()
            .invokeStatic()
            .setDefiningTypeAsByteCodeName(TypeInfos.STRING)
            .setFunction("valueOf")
            .setSignature(TypeInfos.STRING, TypeInfos.OBJECT)
            .build();

    /**
     * Called on the left String with the right String as argument, so the order in which the
     * operands are pushed keeps the source order.
     */
    private static final AsmMethod CONCAT = AsmMethod.builder()
            .invokeVirtual()
            .setDefiningTypeAsByteCodeName(TypeInfos.STRING)
            .setFunction("concat")
            .setSignature(TypeInfos.STRING, TypeInfos.STRING)
            .build();

    private final Expr.BinaryExpr expr;
    private final Expression left;
    private final Expression right;

    /**
     * Child nodes are built here from the parser's left and right expressions; validate and emit
     * rely on them being present.
     */
    public BinaryExpression(AstNode definingNode, Expr.BinaryExpr expr) {
        super(definingNode);
        this.expr = expr;
        this.left = AstNodeFactory.create(this, expr.left);
        this.right = AstNodeFactory.create(this, expr.right);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // When visit declines, both children are skipped, but visitEnd still runs for this node.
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
        // An invalid operand has already reported its own error, so this node is marked invalid
        // without a second message.
        if (scope.getErrors().isInvalid(left, right)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        // For example, Integer + String and String + Integer both give String, while Integer <<
        // Long gives Integer.
        TypeInfo type = getResultType(expr.op, left.getType(), right.getType());
        if (type == null) {
            scope.getErrors().markInvalid(this,
                    I18nSupport.getLabel("invalid.binary.expression.types", left.getType(), right.getType()));
            return;
        }
        setType(type);
        // Every path in emitOperator ends in a concat, a Decimal call or a box, so a new value is
        // always left and never a null operand.
        setNotNullable();
    }

    @Override
    public void emit(Emitter emitter) {
        left.emit(emitter);
        // The left operand is converted before the right one is pushed, because each conversion
        // works on the top of the stack.
        emitOperand(expr.loc, emitter, expr.op, left.getType(), getType(), false);
        right.emit(emitter);
        // The true flag marks the right side, so that a shift distance is narrowed to an int
        // instead of widened to the result type.
        emitOperand(expr.loc, emitter, expr.op, right.getType(), getType(), true);
        emitOperator(expr.loc, emitter, expr.op, getType());
        // When the expression stands alone as a statement, its value is discarded here.
        ExpressionUtil.popIfTopLevel(this, emitter, expr.loc);
    }

    @Override
    public Loc getLoc() {
        return expr.loc;
    }

    /**
     * The type of left op right, or null when op is not defined for these operand types.
     */
    static TypeInfo getResultType(BinaryOp op, TypeInfo left, TypeInfo right) {
        BasicType l = left.getBasicType();
        BasicType r = right.getBasicType();
        // String addition is checked first, so "a" + 1 is a concatenation and never numeric; a
        // void operand on either side makes the pair invalid.
        if (op instanceof BinaryOp.Addition && (l == BasicType.STRING || r == BasicType.STRING)) {
            return l != BasicType.VOID && r != BasicType.VOID ? TypeInfos.STRING : null;
        }
        if (op instanceof BinaryOp.Addition || op instanceof BinaryOp.Subtraction
                || op instanceof BinaryOp.Multiplication || op instanceof BinaryOp.Division) {
            // For the four arithmetic operators, widerNumber decides the result, and its null
            // result rejects the pair.
            return ExpressionUtil.widerNumber(left, right);
        }
        if (isShift(op)) {
            // The result takes the left operand's type only; the distance may be an Integer or a
            // Long, since emitOperand narrows it.
            return l.isIntegerOrLong() && r.isIntegerOrLong() ? ExpressionUtil.numberType(l) : null;
        }
        // & | ^
        if (l == BasicType.BOOLEAN && r == BasicType.BOOLEAN) {
            // Only & | ^ reach this point; two Booleans give a Boolean, and a Boolean mixed with a
            // number falls through to the check below.
            return TypeInfos.BOOLEAN;
        }
        return l.isIntegerOrLong() && r.isIntegerOrLong() ? ExpressionUtil.widerNumber(left, right) : null;
    }

    /**
     * Prepares the operand just pushed for the operator: Strings for a concatenation, a JVM int
     * for a shift distance, a BigDecimal for Decimal arithmetic, otherwise the unboxed value of
     * the result type.
     */
    static void emitOperand(Loc loc, Emitter emitter, BinaryOp op, TypeInfo operandType, TypeInfo type, boolean right) {
        BasicType result = type.getBasicType();
        // For a String result, both operands go through valueOf whatever their own type is.
        if (result == BasicType.STRING) {
            emitter.emit(loc, STRING_VALUE_OF);
        } else if (right && isShift(op)) {
            emitter.unbox(ExpressionUtil.numberType(operandType.getBasicType()));
            if (operandType.getBasicType() == BasicType.LONG) {
                emitter.emit(loc, Opcodes.L2I);
            }
        } else if (result == BasicType.DECIMAL) {
            // A Decimal result converts each operand to a Decimal, because the operator is a
            // method call on Decimal and not an opcode.
            TypeConversion.emit(loc, emitter, operandType, type);
        } else {
            // Otherwise the operand is unboxed to the primitive of the result type; for example,
            // an Integer in an Integer + Long addition becomes a long.
            ExpressionUtil.emitUnboxed(loc, emitter, operandType, type);
        }
    }

    /**
     * Combines the two prepared operands into the boxed result.
     */
    static void emitOperator(Loc loc, Emitter emitter, BinaryOp op, TypeInfo type) {
        BasicType result = type.getBasicType();
        if (result == BasicType.STRING) {
            emitter.emit(loc, CONCAT);
        } else if (result == BasicType.DECIMAL) {
            // Division passes DECIMAL128 (34 significant digits), so a quotient with no end, such
            // as 1/3, is rounded; BigDecimal.divide without a MathContext throws for such a
            // quotient.
            if (op instanceof BinaryOp.Division) {
                emitter.emitField(loc, Opcodes.GETSTATIC, MATH_CONTEXT.getByteCodeName(), "DECIMAL128",
                        MATH_CONTEXT.getTypeSignature());
                emitter.emit(loc, decimal("divide", TypeInfos.DECIMAL, MATH_CONTEXT));
            } else {
                // Any operator other than addition, subtraction and division is emitted as
                // multiply.
                emitter.emit(loc, decimal(op instanceof BinaryOp.Addition ? "add"
                        : op instanceof BinaryOp.Subtraction ? "subtract" : "multiply", TypeInfos.DECIMAL));
            }
        } else {
            // getOpcode maps the int form to the typed one; for example, IADD becomes LADD for a
            // Long result and DADD for a Double. LSHL keeps the int distance that emitOperand
            // prepared.
            Type asmType = result == BasicType.LONG ? Type.LONG_TYPE
                    : result == BasicType.DOUBLE ? Type.DOUBLE_TYPE : Type.INT_TYPE;
            emitter.emit(loc, asmType.getOpcode(getIntOpcode(op)));
            // The primitive result is boxed back to the canonical number type of the result.
            emitter.box(ExpressionUtil.numberType(result));
        }
    }

    private static boolean isShift(BinaryOp op) {
        return op instanceof BinaryOp.LeftShift || op instanceof BinaryOp.SignedRightShift
                || op instanceof BinaryOp.UnsignedRightShift;
    }

    /**
     * Gives the int form of each opcode, which emitOperator adapts to long or double through
     * Type.getOpcode.
     */
    private static int getIntOpcode(BinaryOp op) {
        return op.match(new BinaryOp.MatchBlock<Integer>() {
            @Override
            public Integer _case(BinaryOp.Addition x) {
                return Opcodes.IADD;
            }

            @Override
            public Integer _case(BinaryOp.Subtraction x) {
                return Opcodes.ISUB;
            }

            @Override
            public Integer _case(BinaryOp.Multiplication x) {
                return Opcodes.IMUL;
            }

            @Override
            public Integer _case(BinaryOp.Division x) {
                return Opcodes.IDIV;
            }

            @Override
            public Integer _case(BinaryOp.LeftShift x) {
                return Opcodes.ISHL;
            }

            @Override
            public Integer _case(BinaryOp.SignedRightShift x) {
                return Opcodes.ISHR;
            }

            @Override
            public Integer _case(BinaryOp.UnsignedRightShift x) {
                return Opcodes.IUSHR;
            }

            @Override
            public Integer _case(BinaryOp.BitwiseXor x) {
                return Opcodes.IXOR;
            }

            @Override
            public Integer _case(BinaryOp.BitwiseAnd x) {
                return Opcodes.IAND;
            }

            @Override
            public Integer _case(BinaryOp.BitwiseOr x) {
                return Opcodes.IOR;
            }
        });
    }

    /**
     * Builds a virtual call on Decimal that returns a Decimal; the left operand is the receiver
     * and the right one the first argument.
     */
    static AsmMethod decimal(String function, TypeInfo... parameterTypes) {
        return AsmMethod.builder()
                .invokeVirtual()
                .setDefiningTypeAsByteCodeName(TypeInfos.DECIMAL)
                .setFunction(function)
                .setSignature(TypeInfos.DECIMAL, parameterTypes)
                .build();
    }
}
