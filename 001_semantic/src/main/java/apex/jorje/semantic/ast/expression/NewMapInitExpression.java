/*
 * Models a map creation with two type arguments and an optional initializer, which may be an
 * equivalent map or a list that the MapPutAllValidator rules accept. validate resolves the key and
 * value types, builds mapType and checks the initializer. emit then builds the map with the
 * constructor whose parameter matches the initializer's kind. emit relies on validate having set
 * mapType and having rejected other kinds of initializer, since an unmatched kind makes emit
 * throw.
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
import apex.jorje.semantic.bcl.validators.MapPutAllValidator;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import java.util.List;

import org.objectweb.asm.Opcodes;

public class NewMapInitExpression extends Expression {

    private final Loc loc;
    private final List<TypeRef> types;
    /**
     * Initializer node, or NOOP when no argument was written; it is compared with NOOP by
     * identity.
     */
    private final Expression init;
    /**
     * Set by validate once the key and value types pass validateMap and before the initializer
     * check, so it can be non-null even when this node is invalid.
     */
    private GenericTypeInfo mapType;

    public NewMapInitExpression(
            AstNode definingNode, Expr.NewExpr expr, ObjectCreator.MapInitCreator x) {
        super(definingNode);
        this.loc = expr.loc;
        this.types = x.types;
        this.init =
                x.expr.match(
                        new Optional.MatchBlock<Expr, Expression>() {
                            @Override
                            public Expression _case(Optional.Some<Expr> x) {
                                return AstNodeFactory.create(NewMapInitExpression.this, x.value);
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
        // Validated first; an initializer with errors makes this node invalid without a message of
        // its own.
        init.validate(symbols, scope);

        if (scope.getErrors().isInvalid(init)) {
            scope.getErrors().markInvalid(this);
        } else if (types.size() != 2) {
            scope.getErrors()
                    .markInvalid(
                            this,
                            I18nSupport.getLabel(
                                    "invalid.parameterized.type.count",
                                    "Map",
                                    2,
                                    types.size()));
        } else {
            TypeInfo keyType = symbols.lookupTypeInfo(getDefiningType(), types.get(0));
            TypeInfo valueType = symbols.lookupTypeInfo(getDefiningType(), types.get(1));
            if (!CollectionExpressionUtils.validateMap(
                    getDefiningType(), keyType, valueType, scope, this)) {
                // If the key or value type is rejected, validation stops and no type is set for
                // this node.
                return;
            }

            mapType = GenericTypeInfoFactory.createMap(keyType, valueType);
            // setType runs only when the initializer is absent or accepted.
            if (isInvalidInit(init, mapType)) {
                scope.getErrors()
                        .markInvalid(
                                this,
                                I18nSupport.getLabel(
                                        "invalid.map.initializer",
                                        init.getType(),
                                        keyType,
                                        valueType));
            } else {
                setType(mapType);
            }
        }
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitType(loc, Opcodes.NEW, mapType);
        emitter.emit(loc, Opcodes.DUP);
        // The initializer's value is emitted after NEW and DUP, so it sits above the two map
        // references as the constructor's argument.
        init.emit(emitter);
        AsmMethod constructor;
        // The constructor is chosen by initializer kind: none gives the no-argument constructor, a
        // map type gives the one taking MAP, and a list gives the one taking LIST.
        if (init == Expression.NOOP) {
            constructor = ObjectMethods.constructor(mapType);
        } else if (init.getType().getBasicType() == BasicType.MAP) {
            constructor = ObjectMethods.constructor(mapType, TypeInfos.MAP);
        } else if (CollectionTypeInfoUtil.isList(init.getType())) {
            constructor = ObjectMethods.constructor(mapType, TypeInfos.LIST);
        } else {
            // Any other kind should already have been rejected by validate, so reaching this point
            // means the node is in an inconsistent state.
            throw new UnexpectedCodePathException();
        }
        emitter.emit(loc, constructor);

        // When isTopLevel holds, the new map is popped because nothing consumes it.
        if (isTopLevel()) {
            emitter.emit(loc, Opcodes.POP);
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    /**
     * Returns true only for a present initializer that is not an equivalent map and that
     * MapPutAllValidator rejects as a list source; for Map<String,Integer>, an initializer typed
     * Map<String,Integer> returns false at the equivalence test, while any other type is left to
     * the validator, which gets the initializer's defining type, the map type and the initializer
     * type.
     */
    private static boolean isInvalidInit(Expression init, TypeInfo type) {
        // A given initializer must be an equivalent map or a list usable to fill the map.
        return (init != NOOP
                && ((!CollectionTypeInfoUtil.isMap(init.getType())
                                || !TypeInfoEquivalence.isEquivalent(init.getType(), type))
                        && MapPutAllValidator.isInvalidMapInitializationFromList(
                                init.getDefiningType(), type, init.getType())));
    }
}
