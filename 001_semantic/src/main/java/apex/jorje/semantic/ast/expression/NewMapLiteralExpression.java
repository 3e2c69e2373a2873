/*
 * Models a map literal with two type arguments and key-value pairs, each pair held in a
 * MapEntryNode child. validate resolves the key and value types into fields, builds mapType and
 * validates every entry. emit constructs an empty map and then emits the entries in source order.
 * The key and value getters are for use only after validate has resolved those types.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.MapLiteralKeyValue;
import apex.jorje.data.ast.ObjectCreator;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.objectweb.asm.Opcodes;

public class NewMapLiteralExpression extends Expression {

    private final Loc loc;
    private final List<TypeRef> types;
    /**
     * Immutable and in source order, with one node for each written pair.
     */
    private final List<MapEntryNode> entries;
    private GenericTypeInfo mapType;
    private TypeInfo keyType;
    /**
     * keyType and valueType are filled by validate only when there are two type arguments; the
     * getters assert this.
     */
    private TypeInfo valueType;

    public NewMapLiteralExpression(
            AstNode definingNode, Expr.NewExpr expr, ObjectCreator.MapLiteralCreator x) {
        super(definingNode);

        this.loc = expr.loc;
        this.types = x.types;

        ImmutableList.Builder<MapEntryNode> builder = ImmutableList.builder();
        for (MapLiteralKeyValue entry : x.pairs.values) {
            builder.add(
                    new MapEntryNode(
                            this,
                            AstNodeFactory.create(this, entry.key),
                            AstNodeFactory.create(this, entry.value)));
        }
        entries = builder.build();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            for (MapEntryNode entry : entries) {
                entry.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {

        // A wrong count skips everything below, so keyType, valueType and mapType stay null.
        if (types.size() != 2) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.map.init"));
        } else {
            keyType = symbols.lookupTypeInfo(getDefiningType(), types.get(0));
            valueType = symbols.lookupTypeInfo(getDefiningType(), types.get(1));
            if (!CollectionExpressionUtils.validateMap(
                    getDefiningType(), keyType, valueType, scope, this)) {
                return;
            }

            mapType = GenericTypeInfoFactory.createMap(keyType, valueType);

            // All entries are validated even after one fails; an invalid entry marks this node
            // invalid, yet setType still runs after the loop.
            for (MapEntryNode entry : entries) {
                entry.validate(symbols, scope);
                if (scope.getErrors().isInvalid(entry)) {
                    scope.getErrors().markInvalid(this);
                }
            }

            setType(mapType);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitType(loc, Opcodes.NEW, mapType);
        emitter.emit(loc, Opcodes.DUP);
        // The map is constructed with no arguments, and the code for each entry is emitted next in
        // source order.
        emitter.emit(loc, ObjectMethods.constructor(mapType));
        for (MapEntryNode entry : entries) {
            entry.emit(emitter);
        }
        // When isTopLevel holds, the map reference is popped because nothing consumes it.
        if (isTopLevel()) {
            emitter.emit(loc, Opcodes.POP);
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    public TypeInfo getKeyType() {
        // With assertions enabled, a call before validate has resolved the key type fails here;
        // with them disabled, it returns null.
        assert keyType != null;
        return keyType;
    }

    public TypeInfo getValueType() {
        // As with getKeyType, this is only non-null after validate saw exactly two type arguments.
        assert valueType != null;
        return valueType;
    }
}
