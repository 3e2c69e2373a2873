/*
 * Returns a unit's name: declared units give the name written in source, while anonymous blocks
 * and invalid units, which have none, get the fixed strings "anon" and "invalid".
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.data.ast.CompilationUnit;

public class NameMatchBlock implements CompilationUnit.MatchBlock<String> {
    @Override
    public String _case(CompilationUnit.TriggerDeclUnit x) {
        // A trigger's name sits on the unit itself, not on a body as for the other declared kinds.
        return x.name.value;
    }

    @Override
    public String _case(CompilationUnit.AnonymousBlockUnit x) {
        return "anon";
    }

    @Override
    public String _case(CompilationUnit.EnumDeclUnit x) {
        return x.body.name.value;
    }

    @Override
    public String _case(CompilationUnit.ClassDeclUnit x) {
        return x.body.name.value;
    }

    @Override
    public String _case(CompilationUnit.InterfaceDeclUnit x) {
        return x.body.name.value;
    }

    @Override
    public String _case(CompilationUnit.InvalidDeclUnit x) {
        return "invalid";
    }
}
