/*
 * Shared, prebuilt modifier groups for common combinations, created once when the interface
 * initializes. None has annotations, so each is already resolved at construction and can be
 * queried and emitted directly.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.semantic.symbol.type.ModifierTypeInfos;

public interface ModifierGroups {

    ModifierGroup DEFAULT = ModifierGroup.builder()
            .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
            .build();

    ModifierGroup PRIVATE = ModifierGroup.builder().addModifiers(ModifierTypeInfos.PRIVATE).build();

    ModifierGroup GLOBAL_FINAL = ModifierGroup.builder().addModifiers(ModifierTypeInfos.GLOBAL,
            ModifierTypeInfos.FINAL).build();

    ModifierGroup GLOBAL_STATIC = ModifierGroup.builder().addModifiers(ModifierTypeInfos.GLOBAL,
            ModifierTypeInfos.STATIC).build();

    /**
     * The listed order does not affect emission, since emit() sorts by name.
     */
    ModifierGroup GLOBAL_VIRTUAL = ModifierGroup.builder().addModifiers(ModifierTypeInfos.VIRTUAL,
            ModifierTypeInfos.GLOBAL).build();

    ModifierGroup GLOBAL = ModifierGroup.builder().addModifiers(ModifierTypeInfos.GLOBAL).build();
}
