package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Loc;
import apex.jorje.semantic.common.Result;

/*
A table of all locals currently visible, kept as a stack of LocalVariableScopes.
 */

public interface LocalVariableTable {
    /**
     * Returns null when no visible local matches the name at the given location.
     */
    LocalInfo lookup(String name, Loc loc);

    void push(LocalVariableScope locals);

    void pop();

    int numberOfScopes();

    Result<Void> add(LocalInfo variable);

    LocalVariableScope peek();

    /**
     * Controls whether lookup may return, and flag, a local used before its declaration.
     */
    void setAllowLazyDeclaration(boolean allowLazyDeclaration);

    void clearAllowLazyDeclaration();

    boolean allowLazyDeclaration();
}
