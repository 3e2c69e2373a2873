/*
 * Compiles a read of a list element. Validation checks the list and the index and takes the list's
 * element type as the expression's type. Emission pushes the list and an unboxed int index, calls
 * List.get, and casts the Object result to the element type. The static helpers take the nodes as
 * parameters. emitRead keeps the list and the index on the stack under the element, so they are
 * still available after the read.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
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
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

/**
 * Reads an element of a list: list[index], with an Integer index.
 */
public class ArrayLoadExpression extends Expression {

    /**
     * List.get takes a primitive int and returns Object, which is why the index is unboxed before
     * the call and the result is cast after it.
     */
    private static final AsmMethod GET = AsmMethod.builder()
            .invokeVirtual()
            .setDefiningTypeAsByteCodeName(TypeInfos.LIST)
            .setFunction("get")
            .setSignature(TypeInfos.OBJECT, InternalTypeInfos.PRIMITIVE_INTEGER)
            .build();

    private final Expr.ArrayExpr expr;
    private final Expression list;
    private final Expression index;

    public ArrayLoadExpression(AstNode definingNode, Expr.ArrayExpr expr) {
        super(definingNode);
        this.expr = expr;
        this.list = AstNodeFactory.create(this, expr.expr);
        this.index = AstNodeFactory.create(this, expr.index);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // The children are walked only when the visitor accepts this node; visitEnd runs either
        // way.
        if (visitor.visit(this, scope)) {
            list.traverse(visitor, scope);
            index.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        TypeInfo elementType = validateElement(this, list, index, symbols, scope);
        // On failure the node has already been marked invalid, and its type stays unset.
        if (elementType != null) {
            setType(elementType);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        emitListAndIndex(emitter, expr.loc, list, index);
        emitter.emit(expr.loc, GET);
        // The source type is Object, which is not a number, String or Id, so this emits at most a
        // CHECKCAST to the element class.
        TypeConversion.emitOrCheckCast(expr.loc, emitter, TypeInfos.OBJECT, getType());
        ExpressionUtil.popIfTopLevel(this, emitter, expr.loc);
    }

    /**
     * Emits the list and the index once and reads the element, leaving [list, index, element].
     */
    int emitRead(Emitter emitter) {
        emitListAndIndex(emitter, expr.loc, list, index);
        // DUP2 copies the list and the index, which are both one-slot values, so GET consumes the
        // copies: [list, index] becomes [list, index, list, index] and then [list, index,
        // element].
        emitter.emit(expr.loc, Opcodes.DUP2);
        emitter.emit(expr.loc, GET);
        TypeConversion.emitOrCheckCast(expr.loc, emitter, TypeInfos.OBJECT, getType());
        // The 2 matches the two values, list and index, left under the element.
        return 2;
    }

    @Override
    public Loc getLoc() {
        return expr.loc;
    }

    /**
     * Validates the list and the index of an element access; returns the element type, or null
     * when node was marked invalid.
     */
    static TypeInfo validateElement(Expression node, Expression list, Expression index, SymbolResolver symbols,
            ValidationScope scope) {
        // Both children are validated before any check, so errors in each one are reported. If
        // either child is invalid, the node is marked invalid with no message of its own.
        list.validate(symbols, scope);
        index.validate(symbols, scope);
        if (scope.getErrors().isInvalid(list, index)) {
            scope.getErrors().markInvalid(node);
            return null;
        }
        if (!CollectionTypeInfoUtil.isList(list.getType())) {
            scope.getErrors().markInvalid(node, I18nSupport.getLabel("invalid.list.type", list.getType()));
            return null;
        }
        // Only an Integer basic type is accepted as the index; for example, a Long or Decimal
        // index is rejected.
        if (index.getType().getBasicType() != BasicType.INTEGER) {
            scope.getErrors().markInvalid(node, I18nSupport.getLabel("invalid.list.index.type", index.getType()));
            return null;
        }
        return CollectionTypeInfoUtil.getElementType(list.getType());
    }

    /**
     * Leaves the list and the index as a JVM int on the stack.
     */
    static void emitListAndIndex(Emitter emitter, Loc loc, Expression list, Expression index) {
        list.emit(emitter);
        index.emit(emitter);
        // The index arrives as a boxed Integer and is unboxed because List.get takes an int.
        emitter.unbox(TypeInfos.INTEGER);
    }
}
