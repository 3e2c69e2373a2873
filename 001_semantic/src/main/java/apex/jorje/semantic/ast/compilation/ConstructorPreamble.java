/*
 * Groups a list of class statements under a single Statement node owned by a defining node.
 * traverse and validate push the preamble on the scope, hand each statement to the visitor or
 * validator in list order, and pop in a finally so the scope stays balanced if a statement throws.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import java.util.List;

/**
 * The preamble of a constructor: class-level statements that are traversed
 * and validated as part of it. It emits nothing itself.
 */
public class ConstructorPreamble extends Statement {
    /**
     * The list reference is stored as passed, so later changes the caller makes to it are seen
     * here.
     */
    private final List<Statement> classStatements;

    public ConstructorPreamble(final AstNode definingNode, final List<Statement> classStatements) {
        super(definingNode);
        this.classStatements = classStatements;
    }

    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        scope.push(this);
        try {
            for (Statement statement : classStatements) {
                statement.traverse(visitor, scope);
            }
        } finally {
            scope.pop(this);
        }
    }

    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);
        try {
            for (Statement statement : classStatements) {
                statement.validate(symbols, scope);
            }
        } finally {
            scope.pop(this);
        }
    }

    public void emit(Emitter emitter) {
    }

    public Loc getLoc() {
        // The preamble has no source position of its own, so it reports a synthetic location.
        return Loc._SyntheticLoc();
    }
}
