package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.AstNode;

import com.google.common.collect.Queues;

import java.util.Deque;

/**
 * A scope holding a stack of values: a visitor pushes the value of each child and combines them
 * in visitEnd, leaving the value of the whole subtree on top.
 */
public class StackScope<T> extends Scope {
    /**
     * Values go on the head, so peek and pop read the most recent one.
     */
    private final Deque<T> stack = Queues.newArrayDeque();

    /**
     * Walks the node with a fresh scope and returns the value left on top, or null if the visitor
     * pushed nothing.
     */
    public static <T> T evaluate(AstNode node, AstVisitor<StackScope<T>> visitor) {
        StackScope<T> scope = new StackScope<>();
        node.traverse(visitor, scope);
        // Uses peek, not pop: an empty stack gives null, and any values left under the top are
        // dropped.
        return scope.stack.peek();
    }

    public void push(T value) {
        // ArrayDeque rejects null, so null cannot be pushed as a value.
        stack.push(value);
    }

    public T pop() {
        // Throws NoSuchElementException when empty.
        return stack.pop();
    }
}
