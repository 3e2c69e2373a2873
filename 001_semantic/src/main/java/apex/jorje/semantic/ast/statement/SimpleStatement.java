/*
 * Base for leaf statements that have no children: traversal and validation do nothing and the
 * location is synthetic, so subclasses override emit and, when they have a real position, getLoc.
 */
package apex.jorje.semantic.ast.statement;

import static apex.jorje.data.Loc._SyntheticLoc;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

public abstract class SimpleStatement extends Statement {
    public static enum Returnable {
        NO, YES;
    }

    public SimpleStatement(AstNode definingNode) {
        // With the one-argument constructor a statement counts as returnable unless the subclass
        // passes Returnable.NO.
        this(definingNode, Returnable.YES);
    }

    public SimpleStatement(AstNode definingNode, Returnable isReturnable) {
        super(definingNode);
        setReturnable(isReturnable == Returnable.YES);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Nothing by default
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Nothing by default
    }

    @Override
    public Loc getLoc() {
        return _SyntheticLoc();
    }
}
