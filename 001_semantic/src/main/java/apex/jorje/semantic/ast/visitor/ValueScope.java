package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.AstNode;

/**
 * A scope holding a single value that a visitor sets while it walks a subtree.
 */
public class ValueScope<T> extends Scope {
    private T value;

    /**
     * Private, so a scope exists only through evaluate, which seeds the start value.
     */
    private ValueScope(T value) {
        this.value = value;
    }

    /**
     * Walks the node with a scope that starts out holding the given value and returns the value it
     * holds at the end.
     */
    public static <T> T evaluate(AstNode node, AstVisitor<ValueScope<T>> visitor, T initial) {
        ValueScope<T> scope = new ValueScope<>(initial);
        node.traverse(visitor, scope);
        // The last value set, or initial if the walk never called set.
        return scope.value;
    }

    public void set(T value) {
        this.value = value;
    }
}
