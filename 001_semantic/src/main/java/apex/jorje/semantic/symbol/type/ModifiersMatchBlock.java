/*
 * Builds the modifier group that each kind of compilation unit starts with, as one case of the
 * match block that CompilationUnit dispatches to. Trigger, enum, class and interface units each
 * get EXPLICIT_STATEMENT_EXECUTED. Enum, class and interface units also take the modifiers written
 * on their body and are located at the body's name, while triggers and anonymous blocks get a
 * fixed PUBLIC instead of source modifiers.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.services.Location;

class ModifiersMatchBlock implements CompilationUnit.MatchBlock<ModifierGroup> {
    @Override
    public ModifierGroup _case(CompilationUnit.TriggerDeclUnit x) {
        return ModifierGroup.builder()
                .setLoc(x.loc)
                .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfos.PUBLIC)
                .build();
    }

    @Override
    public ModifierGroup _case(CompilationUnit.AnonymousBlockUnit x) {
        // An anonymous block has no declared name to point at, so it uses the shared
        // ANONYMOUS_BLOCK location and only PUBLIC, without EXPLICIT_STATEMENT_EXECUTED.
        return ModifierGroup.builder()
                .setLoc(Location.ANONYMOUS_BLOCK)
                .addModifiers(ModifierTypeInfos.PUBLIC)
                .build();
    }

    @Override
    public ModifierGroup _case(CompilationUnit.EnumDeclUnit x) {
        return ModifierGroup.builder()
                .setLoc(x.body.name.loc)
                .addAstModifiers(x.body.modifiers)
                .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
                .build();
    }

    @Override
    public ModifierGroup _case(CompilationUnit.ClassDeclUnit x) {
        return ModifierGroup.builder()
                .setLoc(x.body.name.loc)
                .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
                .addAstModifiers(x.body.modifiers)
                .build();
    }

    @Override
    public ModifierGroup _case(CompilationUnit.InterfaceDeclUnit x) {
        // Interfaces are the only unit kind here that also gets ACC_INTERFACE.
        return ModifierGroup.builder()
                .setLoc(x.body.name.loc)
                .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfos.ACC_INTERFACE)
                .addAstModifiers(x.body.modifiers)
                .build();
    }

    @Override
    public ModifierGroup _case(CompilationUnit.InvalidDeclUnit x) {
        // An invalid unit has no modifiers to build, so reaching this case is treated as an
        // internal error.
        throw new UnexpectedCodePathException();
    }
}
