/*
 * Builds a set with exactly one element type, optionally filled from a list or set argument. The
 * constructor stores the argument, or NOOP when none was written. validate checks the argument
 * first, then the type-argument count and the element type, and then whether the argument fits a
 * list or set of that element type. emit creates the set and, when there is an argument, adds its
 * contents with addAll unless the argument is null at run time. setMethod is also used by the set
 * literal to call add.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.ObjectCreator;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.Lists;

import java.util.List;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

/**
 * new Set&lt;T&gt;() or new Set&lt;T&gt;(listOrSet): an empty set, or one holding the elements of
 * a list or set of exactly T.
 */
public class NewSetInitExpression extends Expression {

    private final Loc loc;
    private final List<TypeRef> types;
    /**
     * NOOP when no argument is written; validate and emit compare against it by identity.
     */
    private final Expression init;
    private TypeInfo type;

    public NewSetInitExpression(AstNode definingNode, Expr.NewExpr expr, ObjectCreator.SetInitCreator x) {
        super(definingNode);
        this.loc = expr.loc;
        this.types = x.types;
        this.init = x.expr.match(new Optional.MatchBlock<Expr, Expression>() {
            @Override
            public Expression _case(Optional.Some<Expr> x) {
                return AstNodeFactory.create(NewSetInitExpression.this, x.value);
            }

            @Override
            public Expression _case(Optional.None<Expr> x) {
                return Expression.NOOP;
            }
        });
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            init.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // This runs even for NOOP, so no special case is needed for a missing argument.
        init.validate(symbols, scope);
        if (scope.getErrors().isInvalid(init)) {
            scope.getErrors().markInvalid(this);
        } else if (types.size() != 1) {
            scope.getErrors().markInvalid(this,
                    I18nSupport.getLabel("invalid.parameterized.type.count", "Set", 1, types.size()));
        } else {
            TypeInfo elementType = symbols.lookupTypeInfo(getDefiningType(), types.get(0));
            if (!CollectionExpressionUtils.validateCollection(
                    getDefiningType(), Lists.newArrayList(elementType), scope, this)
                    || scope.getErrors().isInvalid(this)) {
                return;
            }
            // Distance, unlike type equivalence, also compares the type arguments.
            if (init != NOOP
                    && !Distance.get().canAssign(getDefiningType(), init.getType(), GenericTypeInfoFactory.createList(elementType))
                    && !Distance.get().canAssign(getDefiningType(), init.getType(), GenericTypeInfoFactory.createSet(elementType))) {
                // Reached only when there is an argument that fits neither a list nor a set of the
                // element type; with no argument, the set is typed directly.
                scope.getErrors().markInvalid(this,
                        I18nSupport.getLabel("invalid.set.initializer", init.getType(), elementType));
            } else {
                // type stays null on any failure, and emit relies on it being set.
                type = GenericTypeInfoFactory.createSet(elementType);
                setType(type);
                setNotNullable();
            }
        }
    }

    /**
     * The set's method with the given name taking one Object, on the set's own class.
     */
    static AsmMethod setMethod(TypeInfo type, String name, TypeInfo returnType) {
        // The method is invoked virtually on the set's bytecode class with one Object parameter,
        // so any element or collection can be passed. The caller supplies the return type, which
        // is BOOLEAN for both add and addAll.
        return AsmMethod.builder().invokeVirtual()
                .setDefiningTypeAsByteCodeName(type)
                .setFunction(name)
                .setSignature(returnType, TypeInfos.OBJECT)
                .build();
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitType(loc, Opcodes.NEW, type);
        emitter.emit(loc, Opcodes.DUP);
        emitter.emit(loc, ObjectMethods.constructor(type));
        // Trace of the stack: after the constructor it holds [set]. DUP gives [set, set], the
        // argument gives [set, set, arg], and DUP gives [set, set, arg, arg]. IFNULL then consumes
        // one copy. On the non-null path, addAll takes [set, arg] and leaves a boolean, which POP
        // drops. On the null path, POP2 drops [set, arg]. Both paths reach end with only [set].
        if (init != NOOP) {
            // A null argument leaves the set empty.
            emitter.emit(loc, Opcodes.DUP);
            init.emit(emitter);
            emitter.emit(loc, Opcodes.DUP);
            Label ifNull = new Label();
            Label end = new Label();
            emitter.emitJump(loc, Opcodes.IFNULL, ifNull);
            emitter.emit(loc, setMethod(type, "addAll", TypeInfos.BOOLEAN));
            emitter.emit(loc, Opcodes.POP);
            emitter.emitJump(loc, Opcodes.GOTO, end);
            emitter.emit(ifNull);
            emitter.emit(loc, Opcodes.POP2);
            emitter.emit(end);
        }
        // Unless the expression is top level, the set stays on the stack as the value.
        if (isTopLevel()) {
            emitter.emit(loc, Opcodes.POP);
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
