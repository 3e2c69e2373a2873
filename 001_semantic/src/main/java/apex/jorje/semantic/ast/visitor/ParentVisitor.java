/*
 * For each class, anonymous class, enum, interface and trigger node, resolves the parent table of
 * its defining type against the scope's symbol resolver. Any compilation errors go into a multimap
 * keyed by type, and the node is then marked invalid with the errors stored under its own defining
 * type. Every visit returns true, so nested types are reached and resolved in turn during the same
 * traversal.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.compilation.AnonymousClass;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserEnum;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.parent.ParentTableFactory;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.util.Collection;

public class ParentVisitor extends AstVisitor<SymbolScope> {
    /**
     * One multimap for the whole traversal, keyed by defining type. ArrayListMultimap keeps
     * duplicate errors in insertion order. get returns an empty collection, not null, for a type
     * with no entries, so markInvalid always receives a collection. Entries are never removed, so
     * reusing an instance keeps earlier errors.
     */
    private final Multimap<TypeInfo, CompilationException> errors =
            ArrayListMultimap.create();

    @Override
    public boolean visit(AnonymousClass node, final SymbolScope scope) {
        ParentTableFactory.resolve(errors, scope.getSymbols(), node.getDefiningType());
        // Only the errors filed under this node's defining type are attached; resolve may file
        // errors under other keys, and those are not attached here. The raw Collection cast lets
        // the list of CompilationException pass to markInvalid's parameter type.
        scope.getErrors().markInvalid((AstNode) node, (Collection) errors.get(node.getDefiningType()));
        return true;
    }

    @Override
    public boolean visit(UserClass node, final SymbolScope scope) {
        ParentTableFactory.resolve(errors, scope.getSymbols(), node.getDefiningType());
        scope.getErrors().markInvalid((AstNode) node, (Collection) errors.get(node.getDefiningType()));
        return true;
    }

    @Override
    public boolean visit(UserEnum node, final SymbolScope scope) {
        ParentTableFactory.resolve(errors, scope.getSymbols(), node.getDefiningType());
        scope.getErrors().markInvalid((AstNode) node, (Collection) errors.get(node.getDefiningType()));
        return true;
    }

    @Override
    public boolean visit(UserInterface node, final SymbolScope scope) {
        ParentTableFactory.resolve(errors, scope.getSymbols(), node.getDefiningType());
        scope.getErrors().markInvalid((AstNode) node, (Collection) errors.get(node.getDefiningType()));
        return true;
    }

    @Override
    public boolean visit(UserTrigger node, final SymbolScope scope) {
        ParentTableFactory.resolve(errors, scope.getSymbols(), node.getDefiningType());
        scope.getErrors().markInvalid((AstNode) node, (Collection) errors.get(node.getDefiningType()));
        return true;
    }
}
