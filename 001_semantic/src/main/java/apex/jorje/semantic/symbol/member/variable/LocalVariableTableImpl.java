/*
 * Implements the local-variable table as a stack of LocalVariableScope objects with the innermost
 * scope on top. add places a new local in the innermost scope after checking every visible scope
 * for its name. lookup searches from innermost to outermost and applies each scope's
 * declaration-location rule and the shared lazy-declaration flag.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Loc;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.common.VoidResult;
import apex.jorje.semantic.common.util.StringUtil;
import apex.jorje.services.I18nSupport;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Queues;

import java.util.Deque;

public class LocalVariableTableImpl implements LocalVariableTable {
    /**
     * push and peek act on the head, and iteration runs from head to tail, so loops visit the
     * innermost scope first.
     */
    private final Deque<LocalVariableScope> scopes = Queues.newArrayDeque();

    private boolean allowLazyDeclaration = false;

    /**
     * A location-free search used only for the duplicate check in add. A null name is never found.
     */
    private LocalInfo get(String name) {
        if (name == null) {
            return null;
        }

        for (LocalVariableScope scope : scopes) {
            LocalInfo localVariable = scope.get(name);
            if (localVariable != null) {
                return localVariable;
            }
        }

        return null;
    }

    public LocalInfo lookup(String name, Loc loc) {
        if (name == null) {
            return null;
        }

        // A scope returns null when its local is declared after loc and lazy declaration is off,
        // so the search falls through to outer scopes. For example, an inner 'x' declared later
        // lets an outer 'x' be found.
        for (LocalVariableScope scope : scopes) {
            LocalInfo localVariable = scope.lookup(name, loc, allowLazyDeclaration);
            if (localVariable != null) {
                return localVariable;
            }
        }

        return null;
    }

    @Override
    public void push(LocalVariableScope locals) {
        scopes.push(locals);
    }

    @Override
    public void pop() {
        assert !scopes.isEmpty() : "Can't pop local variables because you haven't pushed a scope.";
        // ArrayDeque.pop throws NoSuchElementException on an empty deque, even when the assert is
        // disabled.
        scopes.pop();
    }

    @Override
    public int numberOfScopes() {
        return scopes.size();
    }

    public Result<Void> add(LocalInfo variable) {
        // If any visible scope already has the name, add returns a duplicate.variable error. This
        // means a local cannot shadow one in an enclosing scope.
        LocalInfo oldLocalInfo = get(variable.getName());
        assert !scopes.isEmpty() : "Can't add local variable because you haven't pushed a scope.";
        // 'this' is accepted only as the first entry of the outermost scope, and only while that
        // scope is the sole one.
        assert !StringUtil.isThis(variable.getName()) || scopes.size() == 1 : "Can't add 'this' because you are not at the lowest scope: " + scopes.size();
        assert !StringUtil.isThis(variable.getName()) || scopes.peek().size() == 0 : "'this' must always be in the 0 position: " + scopes.peek().size();

        if (oldLocalInfo != null) {
            return VoidResult.error(I18nSupport.getLabel("duplicate.variable", variable.getName()));
        }

        scopes.peek().add(variable);
        return VoidResult.of();
    }

    @Override
    public LocalVariableScope peek() {
        // Returns null when no scope has been pushed.
        return scopes.peek();
    }

    @Override
    public void setAllowLazyDeclaration(boolean allowLazyDeclaration) {
        this.allowLazyDeclaration = allowLazyDeclaration;
    }

    @Override
    public void clearAllowLazyDeclaration() {
        this.allowLazyDeclaration = false;
    }

    @Override
    public boolean allowLazyDeclaration() {
        return allowLazyDeclaration;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("scopes", scopes)
                .add("allowLazyDeclaration", allowLazyDeclaration).toString();
    }
}
