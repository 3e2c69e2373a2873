/*
 * Registers each user-defined type's defining type with the scope's symbol resolver. Classes,
 * anonymous classes and triggers return true, so types nested inside them are visited and
 * registered as well. Enums and interfaces return false, so the walk does not descend into their
 * bodies.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.compilation.AnonymousClass;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserEnum;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;

public class SymbolVisitor extends AstVisitor<SymbolScope> {
    @Override
    public boolean visit(AnonymousClass node, SymbolScope scope) {
        scope.getSymbols().add(node.getDefiningType());
        return true;
    }

    @Override
    public boolean visit(UserClass node, SymbolScope scope) {
        scope.getSymbols().add(node.getDefiningType());
        return true;
    }

    @Override
    public boolean visit(UserEnum node, SymbolScope scope) {
        scope.getSymbols().add(node.getDefiningType());
        return false;
    }

    @Override
    public boolean visit(UserInterface node, SymbolScope scope) {
        scope.getSymbols().add(node.getDefiningType());
        return false;
    }

    @Override
    public boolean visit(UserTrigger node, SymbolScope scope) {
        scope.getSymbols().add(node.getDefiningType());
        return true;
    }
}
