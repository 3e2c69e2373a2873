/*
 * Gives every walk over the tree one place to keep state per scope. Each node kind that opens a
 * scope has a push and pop pair: named and anonymous classes, enums, interfaces, triggers,
 * constructor preambles, fields, methods, properties, blocks, catch blocks and the four loop
 * forms. All are empty hooks. So EmitScope, StackScope and ValueScope, which override none of
 * them, carry only their own value through a walk. A subclass that keeps a stack of these entries
 * must undo them in reverse order of push, because children are pushed and popped inside their
 * parent.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.compilation.AnonymousClass;
import apex.jorje.semantic.ast.compilation.ConstructorPreamble;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserEnum;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.ast.statement.CatchBlockStatement;
import apex.jorje.semantic.ast.statement.DoLoopStatement;
import apex.jorje.semantic.ast.statement.ForEachStatement;
import apex.jorje.semantic.ast.statement.ForLoopStatement;
import apex.jorje.semantic.ast.statement.WhileLoopStatement;

/**
 * State carried along a walk of the tree. Nodes that open a scope call push(this) before their
 * children and pop(this) after them; every overload does nothing here, subclasses override the
 * ones they track.
 */
public abstract class Scope {

    /**
     * Anonymous classes have their own pair, apart from UserClass, so overriding push(UserClass)
     * alone does not see them.
     */
    public void push(AnonymousClass node) {
    }

    public void pop(AnonymousClass node) {
    }

    public void push(UserClass node) {
    }

    public void pop(UserClass node) {
    }

    public void push(UserEnum node) {
    }

    public void pop(UserEnum node) {
    }

    public void push(UserInterface node) {
    }

    public void pop(UserInterface node) {
    }

    public void push(UserTrigger node) {
    }

    public void pop(UserTrigger node) {
    }

    /**
     * A constructor preamble is a scope of its own, separate from the Method pair.
     */
    public void push(ConstructorPreamble node) {
    }

    public void pop(ConstructorPreamble node) {
    }

    public void push(Field node) {
    }

    public void pop(Field node) {
    }

    public void push(Method node) {
    }

    public void pop(Method node) {
    }

    public void push(Property node) {
    }

    public void pop(Property node) {
    }

    public void push(BlockStatement node) {
    }

    public void pop(BlockStatement node) {
    }

    public void push(CatchBlockStatement node) {
    }

    public void pop(CatchBlockStatement node) {
    }

    /**
     * A node calls the overload for its own static type, so a subclass that tracks loops must
     * override all four loop pairs.
     */
    public void push(ForEachStatement node) {
    }

    public void pop(ForEachStatement node) {
    }

    public void push(ForLoopStatement node) {
    }

    public void pop(ForLoopStatement node) {
    }

    public void push(DoLoopStatement node) {
    }

    public void pop(DoLoopStatement node) {
    }

    public void push(WhileLoopStatement node) {
    }

    public void pop(WhileLoopStatement node) {
    }
}
