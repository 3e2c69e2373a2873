/*
 * Models a list creation with one type argument and an optional single initializer, then checks it
 * and emits bytecode for it. The constructor turns the optional parsed argument into a child node,
 * or into the NOOP placeholder when there is none. validate must run before emit, because only a
 * validate that succeeds sets the type field that emit uses for NEW and for the constructor calls.
 * An Integer initializer is passed to a constructor that takes an Integer, while a list or set
 * initializer is copied into a new empty list through addAll.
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
import apex.jorje.semantic.bcl.ListMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import java.util.List;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class NewListInitExpression extends Expression {

    private final Loc loc;
    private final List<TypeRef> types;
    /**
     * Child node for the initializer, or Expression.NOOP when none was written; validate and emit
     * compare it with NOOP by identity.
     */
    private final Expression init;
    /**
     * Resolved List type; it stays null unless validate reaches its final branch, and emit reads
     * it.
     */
    private TypeInfo type;

    public NewListInitExpression(
            AstNode definingNode, Expr.NewExpr expr, ObjectCreator.ListInitCreator x) {
        super(definingNode);
        this.loc = expr.loc;
        this.types = x.types;
        this.init =
                x.expr.match(
                        new Optional.MatchBlock<Expr, Expression>() {

                            @Override
                            public Expression _case(Optional.Some<Expr> x) {
                                return AstNodeFactory.create(NewListInitExpression.this, x.value);
                            }

                            @Override
                            public Expression _case(Optional.None<Expr> x) {
                                return Expression.NOOP;
                            }
                        });
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Children are visited only when the visitor asks for them, but visitEnd runs in both
        // cases.
        if (visitor.visit(this, scope)) {
            init.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // The initializer is validated first so its errors are known; an invalid initializer marks
        // this node invalid without a message of its own.
        init.validate(symbols, scope);
        if (scope.getErrors().isInvalid(init)) {
            scope.getErrors().markInvalid(this);
        } else if (types.size() != 1) {
            scope.getErrors()
                    .markInvalid(
                            this,
                            I18nSupport.getLabel(
                                    "invalid.parameterized.type.count",
                                    "List",
                                    1,
                                    types.size()));
        } else {
            TypeInfo elementType = symbols.lookupTypeInfo(getDefiningType(), types.get(0));
            if (!CollectionExpressionUtils.validateList(
                    getDefiningType(), elementType, scope, this)) {
                // When the element type is rejected, validation stops here and type stays null.
                return;
            }

            // A missing initializer always passes; a given one must satisfy isValidInit, and only
            // then is the type set.
            if (init != NOOP && !isValidInit(init.getType(), elementType)) {
                scope.getErrors()
                        .markInvalid(
                                this,
                                I18nSupport.getLabel(
                                        "invalid.list.initializer", init.getType(), elementType));
            } else {
                type = GenericTypeInfoFactory.createList(elementType);
                setType(type);
            }
        }
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitType(loc, Opcodes.NEW, type);
        emitter.emit(loc, Opcodes.DUP);
        // After NEW and DUP, two references to the unconstructed list are on the stack, and each
        // branch's constructor call consumes one of them.
        if (init == NOOP) {
            emitter.emit(loc, ObjectMethods.constructor(type));
        } else if (TypeInfoEquivalence.isEquivalent(init.getType(), TypeInfos.INTEGER)) {
            init.emit(emitter);
            emitter.emit(loc, ObjectMethods.constructor(type, TypeInfos.INTEGER));
        } else {
            // For a list or set initializer, the list is built empty and its contents are copied
            // in; the stack goes list, list after DUP, then list, list, init, then list, list,
            // init, init, and IFNULL consumes the top init.
            emitter.emit(loc, ObjectMethods.constructor(type));
            emitter.emit(loc, Opcodes.DUP);
            init.emit(emitter);
            emitter.emit(loc, Opcodes.DUP);
            Label ifNull = new Label();
            emitter.emitJump(loc, Opcodes.IFNULL, ifNull);
            emitter.emit(loc, ListMethods.addAll(type));
            Label ifNonNull = new Label();
            emitter.emitJump(loc, Opcodes.GOTO, ifNonNull);
            // A null argument skips addAll and leaves the new list empty; the null and the list
            // copy meant for addAll are popped here.
            emitter.emit(ifNull);
            emitter.emit(loc, Opcodes.POP2);
            emitter.emit(ifNonNull);
        }

        // When isTopLevel holds, the resulting list reference is popped so that nothing is left on
        // the stack.
        if (isTopLevel()) {
            emitter.emit(loc, Opcodes.POP);
        }
    }

    /**
     * Accepts an initializer type equivalent to Integer, or to a List or Set of the element type
     * itself, so for element type String the types Integer, List<String> and Set<String> pass; the
     * test uses equivalence, not assignability.
     */
    static boolean isValidInit(TypeInfo initType, TypeInfo elementType) {
        return TypeInfoEquivalence.isEquivalent(initType, TypeInfos.INTEGER)
                || TypeInfoEquivalence.isEquivalent(
                        initType, GenericTypeInfoFactory.createList(elementType))
                || TypeInfoEquivalence.isEquivalent(
                        initType, GenericTypeInfoFactory.createSet(elementType));
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
