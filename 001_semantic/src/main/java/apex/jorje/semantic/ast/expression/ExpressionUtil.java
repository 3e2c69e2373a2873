package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;

import org.objectweb.asm.Opcodes;

/**
 * Helpers shared by the expressions: numeric promotion, the common type of two operands and the
 * handling of top-level values.
 */
public final class ExpressionUtil {

    private ExpressionUtil() {
    }

    /**
     * True for an inline query, also when it is wrapped in parentheses.
     */
    public static boolean isSoqlExpression(Expression expression) {
        // Unwraps any depth of parentheses, so ((query)) counts too.
        while (expression instanceof NestedExpression) {
            expression = ((NestedExpression) expression).getExpression();
        }
        return expression instanceof SoqlExpression;
    }

    /**
     * The canonical boxed type of a number kind (the instances that Emitter.box/unbox pair up).
     */
    static TypeInfo numberType(BasicType basicType) {
        switch (basicType) {
            case INTEGER:
                return TypeInfos.INTEGER;
            case LONG:
                return TypeInfos.LONG;
            case DOUBLE:
                return TypeInfos.DOUBLE;
            case DECIMAL:
                return TypeInfos.DECIMAL;
            // Boolean is not a number, but it is mapped so emitUnboxed can unbox it.
            case BOOLEAN:
                return TypeInfos.BOOLEAN;
            default:
                return null;
        }
    }

    /**
     * Numeric promotion: Integer, then Long, then Double, then Decimal. Null unless both are numbers.
     */
    static TypeInfo widerNumber(TypeInfo left, TypeInfo right) {
        BasicType l = left.getBasicType();
        BasicType r = right.getBasicType();
        if (!l.isNumber() || !r.isNumber()) {
            return null;
        }
        // Equal ranks keep the left kind. Integer with Double gives Double, Long with Decimal
        // gives Decimal.
        return numberType(rank(l) >= rank(r) ? l : r);
    }

    private static int rank(BasicType type) {
        switch (type) {
            case INTEGER:
                return 0;
            case LONG:
                return 1;
            case DOUBLE:
                return 2;
            default:
                // Only Decimal reaches this from widerNumber, since both kinds are numbers there.
                return 3;
        }
    }

    /**
     * The type both operands convert to (ternary branches, compared values): the other side of a
     * null, the wider number, or the side the other one can be assigned to. Null if there is none.
     */
    static TypeInfo commonType(TypeInfo definingType, TypeInfo left, TypeInfo right) {
        // A void value has nothing to convert, so there is no common type.
        if (left.getBasicType() == BasicType.VOID || right.getBasicType() == BasicType.VOID) {
            return null;
        }
        // Null takes the other side's type. When both are null the result is the null type.
        if (left.getBasicType() == BasicType.NULL) {
            return right;
        }
        // A null right side keeps the left type.
        if (right.getBasicType() == BasicType.NULL || TypeInfoEquivalence.isEquivalent(left, right)) {
            return left;
        }
        TypeInfo number = widerNumber(left, right);
        if (number != null) {
            return number;
        }
        // canAssign(from, to) is asked left to right first, so when each side assigns to the other
        // the right type wins.
        if (Distance.get().canAssign(definingType, left, right)) {
            return right;
        }
        if (Distance.get().canAssign(definingType, right, left)) {
            return left;
        }
        return null;
    }

    /**
     * Unboxes the number on the stack (an Integer, Long, Double or Boolean) to the JVM value of
     * the kind of type, which is not narrower and not Decimal.
     */
    static void emitUnboxed(Loc loc, Emitter emitter, TypeInfo operandType, TypeInfo type) {
        BasicType source = operandType.getBasicType();
        BasicType target = type.getBasicType();
        // Unboxes first, then widens. Integer to Double is intValue then I2D. Equal kinds need no
        // widening.
        emitter.unbox(numberType(source));
        if (source == BasicType.INTEGER && target == BasicType.LONG) {
            emitter.emit(loc, Opcodes.I2L);
        } else if (source == BasicType.INTEGER && target == BasicType.DOUBLE) {
            emitter.emit(loc, Opcodes.I2D);
        } else if (source == BasicType.LONG && target == BasicType.DOUBLE) {
            emitter.emit(loc, Opcodes.L2D);
        }
    }

    static boolean isBoolean(TypeInfo type) {
        return type.getBasicType() == BasicType.BOOLEAN;
    }

    /**
     * A top-level expression is a statement of its own, so its value is dropped.
     */
    static void popIfTopLevel(Expression expression, Emitter emitter, Loc loc) {
        if (expression.isTopLevel()) {
            emitter.emit(loc, Opcodes.POP);
        }
    }
}
