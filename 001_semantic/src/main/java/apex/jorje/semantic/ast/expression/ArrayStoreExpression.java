package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import org.objectweb.asm.Opcodes;

/**
 * Stores into an element of a list: list[index] = value. Like every store expression, its code
 * takes the value from the top of the stack and leaves nothing.
 */
public class ArrayStoreExpression extends Expression {

    /**
     * List.set takes the index as a JVM int and returns the element it replaced, which emitWrite
     * pops.
     */
    private static final AsmMethod SET = AsmMethod.builder()
            .invokeVirtual()
            .setDefiningTypeAsByteCodeName(TypeInfos.LIST)
            .setFunction("set")
            .setSignature(TypeInfos.OBJECT, InternalTypeInfos.PRIMITIVE_INTEGER, TypeInfos.OBJECT)
            .build();

    private final Expr.ArrayExpr expr;
    private final Expression list;
    private final Expression index;

    public ArrayStoreExpression(AstNode definingNode, Expr.ArrayExpr expr) {
        super(definingNode);
        this.expr = expr;
        // The list and the index are built as ordinary loads; only the element itself is the
        // target of the store.
        this.list = AstNodeFactory.create(this, expr.expr);
        this.index = AstNodeFactory.create(this, expr.index);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            list.traverse(visitor, scope);
            index.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // The checks on the list and the index are shared with ArrayLoadExpression; when it
        // returns null, the type stays unset.
        TypeInfo elementType = ArrayLoadExpression.validateElement(this, list, index, symbols, scope);
        if (elementType != null) {
            setType(elementType);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // value, list, index -> list, index, value
        ArrayLoadExpression.emitListAndIndex(emitter, expr.loc, list, index);
        // With value, list, index on the stack, DUP2_X1 gives list, index, value, list, index, and
        // POP2 drops the top copy. That leaves list, index, value, the order set expects.
        emitter.emit(expr.loc, Opcodes.DUP2_X1);
        emitter.emit(expr.loc, Opcodes.POP2);
        emitWrite(emitter);
    }

    /**
     * Stores the value on the stack into the element whose list and index lie below it.
     */
    void emitWrite(Emitter emitter) {
        emitter.emit(expr.loc, SET);
        // set returns the element it replaced
        emitter.emit(expr.loc, Opcodes.POP);
    }

    @Override
    public Loc getLoc() {
        return expr.loc;
    }
}
