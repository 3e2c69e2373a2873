package apex.jorje.data.ast;

import apex.jorje.data.Optional;

import java.util.List;

/**
 * A method or constructor (no return type); {@code stmnt} is None when it has no body.
 */
public final class MethodDecl {

    public final List<Modifier> modifiers;
    /**
     * None for a constructor, which has no return type.
     */
    public final Optional<TypeRef> type;
    public final Identifier name;
    /**
     * Parameters with the location of their brackets; an empty list means no parameters.
     */
    public final GroupedList<FormalParameter> formalParameters;
    public final Optional<Stmnt> stmnt;

    public MethodDecl(List<Modifier> modifiers,
            Optional<TypeRef> type,
            Identifier name,
            GroupedList<FormalParameter> formalParameters,
            Optional<Stmnt> stmnt) {
        this.modifiers = modifiers;
        this.type = type;
        this.name = name;
        this.formalParameters = formalParameters;
        this.stmnt = stmnt;
    }
}
