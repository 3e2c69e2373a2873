/*
 * Pushes constant values. The constructor matches on the literal kind once to fix literalType, and
 * marks any literal except null as not nullable, so this holds before validation runs. validate
 * only publishes that type and cannot fail. emit matches on the same literal a second time to push
 * the value itself. Both matches must cover the same eight kinds, so a new literal kind needs a
 * case in each.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Literal;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.common.util.StringUtil;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.Location;

import org.objectweb.asm.Opcodes;

/**
 * A constant: Integer, Long, Double, Decimal, String, Boolean or null. Numbers and Booleans are
 * pushed boxed, Decimals are built from their text so the scale is kept.
 */
public class LiteralExpression extends Expression {

    /**
     * Kept for the second match in emit and returned by getJadtLiteralExpr.
     */
    private final Expr.LiteralExpr expr;
    private final Loc loc;
    private final TypeInfo literalType;

    public LiteralExpression(AstNode definingNode, Expr.LiteralExpr expr) {
        super(definingNode);
        this.expr = expr;
        this.loc = Location.from(expr);
        // The type depends only on the literal kind, never on its value, so it is fixed once here.
        this.literalType = expr.literal.match(new Literal.MatchBlock<TypeInfo>() {
            @Override
            public TypeInfo _case(Literal.StringLiteral x) {
                return TypeInfos.STRING;
            }

            @Override
            public TypeInfo _case(Literal.IntegerLiteral x) {
                return TypeInfos.INTEGER;
            }

            @Override
            public TypeInfo _case(Literal.LongLiteral x) {
                return TypeInfos.LONG;
            }

            @Override
            public TypeInfo _case(Literal.DoubleLiteral x) {
                return TypeInfos.DOUBLE;
            }

            @Override
            public TypeInfo _case(Literal.DecimalLiteral x) {
                return TypeInfos.DECIMAL;
            }

            @Override
            public TypeInfo _case(Literal.NullLiteral x) {
                // The null literal gets an internal null type rather than a public one.
                return InternalTypeInfos.NULL;
            }

            @Override
            public TypeInfo _case(Literal.TrueLiteral x) {
                return TypeInfos.BOOLEAN;
            }

            @Override
            public TypeInfo _case(Literal.FalseLiteral x) {
                return TypeInfos.BOOLEAN;
            }
        });
        // Only the null literal stays nullable. This is set in the constructor, before validate or
        // emit run.
        if (literalType != InternalTypeInfos.NULL) {
            setNotNullable();
        }
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Nothing can be invalid in a literal, so validation just sets the type fixed in the
        // constructor.
        setType(literalType);
    }

    @Override
    public void emit(final Emitter emitter) {
        expr.literal.match(new Literal.MatchBlock<Void>() {
            @Override
            public Void _case(Literal.StringLiteral x) {
                // The source text is unescaped before it is pushed, so escape sequences become the
                // characters they stand for.
                emitter.push(loc, StringUtil.unescape(x.literal));
                return null;
            }

            @Override
            public Void _case(Literal.IntegerLiteral x) {
                // The int is pushed and then boxed with the INTEGER type instance that Emitter.box
                // pairs with Integer.
                emitter.push(loc, x.literal.intValue());
                emitter.box(TypeInfos.INTEGER);
                return null;
            }

            @Override
            public Void _case(Literal.LongLiteral x) {
                emitter.push(loc, x.literal.longValue());
                emitter.box(TypeInfos.LONG);
                return null;
            }

            @Override
            public Void _case(Literal.DoubleLiteral x) {
                emitter.push(loc, x.literal.doubleValue());
                emitter.box(TypeInfos.DOUBLE);
                return null;
            }

            @Override
            public Void _case(Literal.DecimalLiteral x) {
                // NEW and DUP leave two references, the constructor call consumes one with the
                // string, and the new Decimal stays on the stack.
                emitter.emitType(loc, Opcodes.NEW, TypeInfos.DECIMAL);
                emitter.emit(loc, Opcodes.DUP);
                emitter.push(loc, x.literal.toString());
                emitter.emit(loc, ObjectMethods.constructor(TypeInfos.DECIMAL, TypeInfos.STRING));
                return null;
            }

            @Override
            public Void _case(Literal.NullLiteral x) {
                // Null needs no boxing; ACONST_NULL already pushes a reference.
                emitter.emit(loc, Opcodes.ACONST_NULL);
                return null;
            }

            @Override
            public Void _case(Literal.TrueLiteral x) {
                // Booleans are boxed the same way as numbers, using the BOOLEAN type instance.
                emitter.push(loc, true);
                emitter.box(TypeInfos.BOOLEAN);
                return null;
            }

            @Override
            public Void _case(Literal.FalseLiteral x) {
                emitter.push(loc, false);
                emitter.box(TypeInfos.BOOLEAN);
                return null;
            }
        });
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    public Expr.LiteralExpr getJadtLiteralExpr() {
        return expr;
    }
}
