/*
 * Groups several AST nodes under one statement. Traversal and validation are passed on to each
 * node in list order, while emission is handed entirely to a separate Emit callback, so the
 * grouped nodes are emitted only if that callback emits them. Traversal does not call
 * visitor.visit on the group itself, and validation never marks the group invalid.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import java.util.List;

// Class for holding multiple AstNodes and emitting as a single unit.
public class MultiStatement extends Statement {
    private final Loc loc;
    private final List<AstNode> statements;
    /**
     * Emission depends only on this callback, so changing the statements list does not change the
     * bytecode.
     */
    private final Emit emit;

    public MultiStatement(AstNode definingNode, Loc loc, List<AstNode> statements, Emit emit) {
        super(definingNode);
        this.loc = loc;
        this.statements = statements;
        this.emit = emit;
    }

    @Override
    public final <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        for (AstNode node : statements) {
            node.traverse(visitor, scope);
        }
    }

    @Override
    public final void validate(SymbolResolver symbols, ValidationScope scope) {
        for (AstNode node : statements) {
            node.validate(symbols, scope);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        emit.emit(emitter);
    }

    @Override
    public final Loc getLoc() {
        return loc;
    }
}
