/*
 * Emits bytecode that turns a boxed value on the operand stack from one Apex type into another,
 * choosing the conversion by the two types' basic types. Number-to-number, String-to-Id and
 * Id-to-String conversions are wrapped in a null check so that a null passes through unchanged. A
 * number change goes through emitNumber, which either unboxes, applies a JVM conversion
 * instruction and boxes again, or calls a Decimal method. Any other pair of types gets nothing, or
 * only a cast when the caller asks for one.
 */
package apex.jorje.semantic.ast;

import static org.objectweb.asm.Opcodes.ACONST_NULL;
import static org.objectweb.asm.Opcodes.CHECKCAST;
import static org.objectweb.asm.Opcodes.D2I;
import static org.objectweb.asm.Opcodes.D2L;
import static org.objectweb.asm.Opcodes.DUP;
import static org.objectweb.asm.Opcodes.GOTO;
import static org.objectweb.asm.Opcodes.I2D;
import static org.objectweb.asm.Opcodes.I2L;
import static org.objectweb.asm.Opcodes.IFNONNULL;
import static org.objectweb.asm.Opcodes.L2D;
import static org.objectweb.asm.Opcodes.L2I;
import static org.objectweb.asm.Opcodes.POP;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;

import org.objectweb.asm.Label;

/**
 * Converts the value on top of the stack from one Apex type to another. Values are boxed objects;
 * numbers are widened or narrowed (a null stays null), Strings and Ids are converted into each
 * other, and every other assignable value is left as it is.
 */
public final class TypeConversion {

    /**
     * The Decimal factories are static calls: the shared decimal() builder starts as a virtual
     * call, and invokeStatic() switches it. The three methods after them stay virtual calls on the
     * Decimal receiver.
     */
    private static final AsmMethod DECIMAL_FROM_LONG = decimal("valueOf", TypeInfos.DECIMAL, InternalTypeInfos.PRIMITIVE_LONG).invokeStatic().build();
    private static final AsmMethod DECIMAL_FROM_DOUBLE = decimal("valueOf", TypeInfos.DECIMAL, InternalTypeInfos.PRIMITIVE_DOUBLE).invokeStatic().build();
    private static final AsmMethod DECIMAL_TO_INT = decimal("intValue", InternalTypeInfos.PRIMITIVE_INTEGER).build();
    private static final AsmMethod DECIMAL_TO_LONG = decimal("longValue", InternalTypeInfos.PRIMITIVE_LONG).build();
    private static final AsmMethod DECIMAL_TO_DOUBLE = decimal("doubleValue", InternalTypeInfos.PRIMITIVE_DOUBLE).build();

    private static final AsmMethod TO_STRING = AsmMethod.builder()
            .invokeVirtual()
            .setDefiningTypeAsByteCodeName(TypeInfos.OBJECT)
            .setFunction("toString")
            .setSignature(TypeInfos.STRING)
            .build();

    private static final AsmMethod STRING_TO_ID = AsmMethod.builder()
            .invokeStatic()
            .setDefiningTypeAsByteCodeMethodName(TypeInfos.ID)
            .setFunction("valueOf")
            .setSignature(TypeInfos.ID, TypeInfos.STRING)
            .build();

    private TypeConversion() {
    }

    /**
     * Converts a value of type from into a value of type to.
     */
    public static void emit(Loc loc, Emitter emitter, TypeInfo from, TypeInfo to) {
        convert(loc, emitter, from, to, false);
    }

    /**
     * As emit, and a reference of another class is cast to the class of to (a store into a typed
     * local or field).
     */
    public static void emitOrCheckCast(Loc loc, Emitter emitter, TypeInfo from, TypeInfo to) {
        convert(loc, emitter, from, to, true);
    }

    private static void convert(Loc loc, Emitter emitter, TypeInfo from, TypeInfo to, boolean checkCast) {
        BasicType source = from.getBasicType();
        BasicType target = to.getBasicType();
        if (source == BasicType.NULL || source == BasicType.VOID || target == BasicType.VOID
                || TypeInfoEquivalence.isEquivalent(from, to)) {
            return;
        }

        if (source.isNumber() && target.isNumber()) {
            // Two types with the same number basic type that are not equivalent need no
            // instruction.
            if (source != target) {
                // For Integer to Long, a non-null value is unboxed to an int, widened with I2L and
                // boxed as a Long. A null leaves skipNull as a null and reaches end unchanged.
                Label end = skipNull(loc, emitter);
                emitNumber(loc, emitter, source, target);
                emitter.emit(end);
            }
        } else if (source == BasicType.STRING && target == BasicType.ID) {
            Label end = skipNull(loc, emitter);
            emitter.emit(loc, STRING_TO_ID);
            emitter.emit(end);
        } else if (source == BasicType.ID && target == BasicType.STRING) {
            Label end = skipNull(loc, emitter);
            emitter.emit(loc, TO_STRING);
            emitter.emit(end);
        } else if (checkCast && target != BasicType.OBJECT && !from.getByteCodeName().equals(to.getByteCodeName())) {
            emitter.emitType(loc, CHECKCAST, to);
        }
    }

    /**
     * Leaves a null value as it is: jumps over the conversion that follows to the returned label,
     * which the caller places after it.
     */
    private static Label skipNull(Loc loc, Emitter emitter) {
        Label convert = new Label();
        Label end = new Label();
        // For a null value v, the stack [v] becomes [v, v] after DUP. IFNONNULL pops one copy and
        // falls through. POP drops the other, and ACONST_NULL pushes a fresh null, so the skipping
        // path reaches end carrying a plain null constant.
        emitter.emit(loc, DUP);
        // A non-null value jumps to convert with its single copy [v] left for the conversion.
        emitter.emitJump(loc, IFNONNULL, convert);
        emitter.emit(loc, POP);
        emitter.emit(loc, ACONST_NULL);
        emitter.emitJump(loc, GOTO, end);
        emitter.emit(convert);
        return end;
    }

    private static void emitNumber(Loc loc, Emitter emitter, BasicType source, BasicType target) {
        // From here on the value is a JVM int, long or double (Decimal stays a BigDecimal).
        if (source == BasicType.DECIMAL) {
            // For a Decimal source, one virtual call yields the primitive for the target. Any
            // target other than Integer or Long gets doubleValue, which matches boxed(), since
            // boxed() also maps every other type to Double.
            emitter.emit(loc, target == BasicType.INTEGER ? DECIMAL_TO_INT
                    : target == BasicType.LONG ? DECIMAL_TO_LONG : DECIMAL_TO_DOUBLE);
            emitter.box(boxed(target));
            return;
        }

        // For a non-Decimal source, the value is unboxed to its primitive. Because source never
        // equals target here, each ternary below picks between the remaining sources: Long to
        // Integer uses L2I, and Double to Integer uses D2I.
        emitter.unbox(boxed(source));
        switch (target) {
            case INTEGER:
                emitter.emit(loc, source == BasicType.LONG ? L2I : D2I);
                break;
            case LONG:
                emitter.emit(loc, source == BasicType.INTEGER ? I2L : D2L);
                break;
            case DOUBLE:
                emitter.emit(loc, source == BasicType.INTEGER ? I2D : L2D);
                break;
            // Any other target is handled as Decimal. A Double source goes through
            // valueOf(double). An Integer source is first widened with I2L so that valueOf(long)
            // applies, and a Long source goes to valueOf(long) directly.
            default:
                if (source == BasicType.DOUBLE) {
                    emitter.emit(loc, DECIMAL_FROM_DOUBLE);
                } else {
                    if (source == BasicType.INTEGER) {
                        emitter.emit(loc, I2L);
                    }
                    emitter.emit(loc, DECIMAL_FROM_LONG);
                }
                // This returns before the box step, because valueOf already leaves a Decimal
                // object on the stack.
                return;
        }
        emitter.box(boxed(target));
    }

    /**
     * Integer and Long map to their box types, and every other basic type maps to Double. Both box
     * and unbox calls in emitNumber rely on that default for Double.
     */
    private static TypeInfo boxed(BasicType type) {
        switch (type) {
            case INTEGER:
                return TypeInfos.INTEGER;
            case LONG:
                return TypeInfos.LONG;
            default:
                return TypeInfos.DOUBLE;
        }
    }

    /**
     * Builds a virtual call on Decimal; a caller can still change the invoke kind before build().
     */
    private static AsmMethod.Builder decimal(String function, TypeInfo returnType, TypeInfo... parameterTypes) {
        return AsmMethod.builder()
                .invokeVirtual()
                .setDefiningTypeAsByteCodeName(TypeInfos.DECIMAL)
                .setFunction(function)
                .setSignature(returnType, parameterTypes);
    }
}
