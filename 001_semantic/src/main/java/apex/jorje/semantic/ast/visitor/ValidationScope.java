/*
 * Extends SymbolScope with state that validation logic queries: a stack of per-block statement
 * counters, a stack of enclosing classes' statement lists, a loop-nesting count and the current
 * MethodInfo. Each push calls super first and each pop calls super last, so the inherited scopes
 * and this state unwind in mirror order. incrementBlock advances the innermost counter, and
 * isFirstStatementInBlock stays true until that happens.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.ast.statement.DoLoopStatement;
import apex.jorje.semantic.ast.statement.ForEachStatement;
import apex.jorje.semantic.ast.statement.ForLoopStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.statement.WhileLoopStatement;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import com.google.common.collect.Queues;

import java.util.Deque;
import java.util.List;

import javax.xml.ws.Holder;

public class ValidationScope extends SymbolScope {
    /**
     * Holder gives each open block a mutable Integer, so the top counter is changed in place
     * without a pop and push. There is one entry per BlockStatement or anonymous pseudo-block.
     */
    private final Deque<Holder<Integer>> blocks;
    private final Deque<List<Statement>> classStatements;
    /**
     * Counts open for, for-each, do and while loops. For example, a while loop inside a for loop
     * gives 2, and isLooping stays true until both are popped.
     */
    private Integer looping = 0;
    private MethodInfo method;

    public ValidationScope(SymbolResolver symbols, Errors errors) {
        super(symbols, errors);
        this.blocks = Queues.newArrayDeque();
        this.classStatements = Queues.newArrayDeque();
    }

    @Override
    public void push(UserClass node) {
        super.push(node);
        // Nested classes stack their statement lists, so getClassStatements returns the innermost
        // class's list.
        classStatements.push(node.getStatements());
    }

    @Override
    public void pop(UserClass node) {
        classStatements.pop();
        super.pop(node);
    }

    @Override
    public void push(BlockStatement node) {
        super.push(node);
        blocks.push(new Holder<>(0));
    }

    @Override
    public void pop(BlockStatement node) {
        blocks.pop();
        super.pop(node);
    }

    @Override
    public void push(ForEachStatement node) {
        super.push(node);
        looping++;
    }

    @Override
    public void pop(ForEachStatement node) {
        looping--;
        super.pop(node);
    }

    @Override
    public void push(ForLoopStatement node) {
        super.push(node);
        looping++;
    }

    @Override
    public void pop(ForLoopStatement node) {
        looping--;
        super.pop(node);
    }

    @Override
    public void push(Method node) {
        super.push(node);
        method = node.getMethodInfo();
    }

    @Override
    public void pop(Method node) {
        // Cleared on exit, so isOutsideMethod and isTestMethod report no method afterwards.
        method = null;
        super.pop(node);
    }

    /**
     * Pushes a counter with no matching BlockStatement node. It touches no variable scope in the
     * symbol resolver, so the two stacks can differ in depth.
     */
    public void pushAnonymousPseudoBlock() {
        blocks.push(new Holder<>(0));
    }

    public void popAnonymousPseudoBlock() {
        blocks.pop();
    }

    @Override
    public void push(DoLoopStatement node) {
        super.push(node);
        looping++;
    }

    @Override
    public void pop(DoLoopStatement node) {
        looping--;
        super.pop(node);
    }

    @Override
    public void push(WhileLoopStatement node) {
        super.push(node);
        looping++;
    }

    @Override
    public void pop(WhileLoopStatement node) {
        looping--;
        super.pop(node);
    }

    public MethodInfo getMethod() {
        return method;
    }

    public boolean isTestMethod() {
        // Returns false outside any method instead of failing on the null method.
        return getMethod() != null && getMethod().getModifiers().isTest();
    }

    public boolean isLooping() {
        return looping > 0;
    }

    /**
     * Requires an open block: ArrayDeque.peek returns null on an empty deque, so holder.value
     * would throw NullPointerException.
     */
    public void incrementBlock() {
        Holder<Integer> holder = blocks.peek();
        holder.value++;
    }

    public boolean isTopLevelBlock() {
        // True only when exactly one counter is on the stack. A block nested inside another gives
        // a size of 2, which returns false.
        return blocks.size() == 1;
    }

    public boolean isFirstStatementInBlock() {
        // Has the same open-block precondition as incrementBlock, and returns true until
        // incrementBlock is first called for the innermost block.
        return blocks.peek().value == 0;
    }

    public boolean isOutsideMethod() {
        return method == null;
    }

    public List<Statement> getClassStatements() {
        // Returns null when no class has been pushed, since peek does not throw on an empty deque.
        return classStatements.peek();
    }
}
