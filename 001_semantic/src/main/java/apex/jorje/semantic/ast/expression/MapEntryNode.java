/*
 * Checks and emits one map literal entry on behalf of its owning map expression, which is cast
 * from the defining node in the constructor. validate validates the key and then the value, and
 * checks each against the map's key type or value type. emit takes the map on top of the stack and
 * pushes the converted key and value. It calls put, then drops put's result so the map can take
 * the next entry.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

/**
 * One key =&gt; value pair of a map literal. It is validated against the key and value types of
 * its map and emitted as a put on the map that is on top of the stack, which it leaves there.
 */
public class MapEntryNode implements AstNode {

    private final NewMapLiteralExpression map;
    private final Expression key;
    private final Expression value;

    public MapEntryNode(AstNode definingNode, Expression key, Expression value) {
        // The cast means any defining node that is not a NewMapLiteralExpression throws
        // ClassCastException.
        this.map = (NewMapLiteralExpression) definingNode;
        this.key = key;
        this.value = value;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            key.traverse(visitor, scope);
            value.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        key.validate(symbols, scope);
        value.validate(symbols, scope);
        // When either side failed it has reported its own error, so this entry is marked invalid
        // with no message and the type checks are skipped.
        if (scope.getErrors().isInvalid(key, value)) {
            scope.getErrors().markInvalid(this);
            return;
        }
        // Both checks run, so a bad key and a bad value each report their own illegal.assignment
        // error.
        check(scope, key.getType(), map.getKeyType());
        check(scope, value.getType(), map.getValueType());
    }

    private void check(ValidationScope scope, TypeInfo from, TypeInfo to) {
        // Assignability is judged from the type that defines the map literal.
        if (!Distance.get().canAssign(getDefiningType(), from, to)) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("illegal.assignment", from, to));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        Loc loc = getLoc();
        // Stack trace: map, then map map, then map map key value; put leaves map old, and the POP
        // leaves map.
        emitter.emit(loc, Opcodes.DUP);
        key.emit(emitter);
        // Each side is converted to the exact type that validate checked it against.
        TypeConversion.emit(loc, emitter, key.getType(), map.getKeyType());
        value.emit(emitter);
        TypeConversion.emit(loc, emitter, value.getType(), map.getValueType());
        // A virtual put on the map's bytecode type with the (Object, Object) to Object signature.
        emitter.emit(loc, AsmMethod.builder().invokeVirtual()
                .setDefiningTypeAsByteCodeName(map.getType())
                .setFunction("put")
                .setSignature(TypeInfos.OBJECT, TypeInfos.OBJECT, TypeInfos.OBJECT)
                .build());
        // put returns the previous value, which is not needed.
        emitter.emit(loc, Opcodes.POP);
    }

    @Override
    public TypeInfo getDefiningType() {
        return map.getDefiningType();
    }

    @Override
    public Loc getLoc() {
        // An entry has no location of its own and reports its key's location.
        return key.getLoc();
    }
}
