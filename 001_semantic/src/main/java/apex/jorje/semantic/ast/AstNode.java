package apex.jorje.semantic.ast;

import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * The base interface for nodes in the apex AST.
 * <p/>
 * The methods in this interface correspond to the compile steps: traversal,
 * validation and emit.
 */
public interface AstNode extends Locatable {

    /**
     * Calls in to visitor with each available scope in the AST.
     *
     * @param visitor the visitor callback
     * @param scope   the current scope
     * @param <T>     the scope type
     */
    <T extends Scope> void traverse(AstVisitor<T> visitor, T scope);

    /**
     * Validate the node, post errors as necessary.
     *
     * @param symbols the symbol module
     * @param scope   the scope
     */
    void validate(SymbolResolver symbols, ValidationScope scope);

    /**
     * Emits instructions to the emit context for execution.
     *
     * @param ctx the emit context
     */
    void emit(Emitter ctx);

    /**
     * @return this node element's defining type.
     */
    TypeInfo getDefiningType();
}
