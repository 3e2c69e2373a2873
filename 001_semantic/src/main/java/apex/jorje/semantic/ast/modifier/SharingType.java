package apex.jorje.semantic.ast.modifier;

import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * The sharing rules code runs under: those of the running user (WITH), none (WITHOUT), or the ones
 * already in effect for the caller (INHERIT).
 */
public enum SharingType {
    WITH,
    WITHOUT,
    INHERIT;

    /**
     * What a type declares; a type declaring neither keeps its caller's rules.
     */
    public static SharingType of(TypeInfo type) {
        // WITH is tested first, so a type carrying both keywords counts as WITH.
        if (type.getModifiers().has(ModifierTypeInfos.WITH_SHARING)) {
            return WITH;
        } else if (type.getModifiers().has(ModifierTypeInfos.WITHOUT_SHARING)) {
            return WITHOUT;
        }
        return INHERIT;
    }
}
