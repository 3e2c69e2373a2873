package apex.jorje.data.ast;

import java.util.List;

/**
 * A declaration of one or more variables (or fields) of one type.
 */
public final class VariableDecls {

    /**
     * Builds the same object as the constructor.
     */
    public static VariableDecls _VariableDecls(List<Modifier> modifiers, TypeRef type, List<VariableDecl> decls) {
        return new VariableDecls(modifiers, type, decls);
    }

    /**
     * modifiers and type apply to every entry in decls. For example, Integer a, b = 1; gives two
     * decls that share both.
     */
    public final List<Modifier> modifiers;
    public final TypeRef type;
    public final List<VariableDecl> decls;

    public VariableDecls(List<Modifier> modifiers, TypeRef type, List<VariableDecl> decls) {
        this.modifiers = modifiers;
        this.type = type;
        this.decls = decls;
    }
}
