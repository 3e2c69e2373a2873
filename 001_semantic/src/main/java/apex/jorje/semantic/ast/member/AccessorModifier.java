/*
 * Decides the effective visibility of a property's get or set accessor from the property's
 * modifiers and the accessor's own. It returns an error Result with a localized message whenever
 * the accessor keyword is wider than the property allows. The accessor keywords are checked from
 * widest to narrowest (global, public, protected). A private accessor is always accepted. With no
 * accessor keyword, the property's own visibility is inherited, defaulting to PRIVATE.
 * LEGACY_DEFAULT is never produced by get.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.services.I18nSupport;

public enum AccessorModifier {
    GLOBAL,
    PUBLIC,
    PROTECTED,
    PRIVATE,
    LEGACY_DEFAULT;

    /**
     * Examples: a public property with a global accessor gives an error with ("global", "public").
     * A global property with a public accessor gives PUBLIC. A property with no visibility keyword
     * and a protected accessor gives an error with ("protected", "private"), because such a
     * property counts as private.
     */
    public static Result<AccessorModifier> get(ModifierGroup propertyModifiers, ModifierGroup accessorModifiers) {

        if (accessorModifiers.has(ModifierTypeInfos.GLOBAL)) {
            if (propertyModifiers.has(ModifierTypeInfos.PRIVATE)) {
                return Result.error(I18nSupport.getLabel("illegal.accessor.on.property", "global", "private"));
            } else if (propertyModifiers.has(ModifierTypeInfos.PROTECTED)) {
                return Result.error(I18nSupport.getLabel("illegal.accessor.on.property", "global", "protected"));
            } else if (propertyModifiers.has(ModifierTypeInfos.PUBLIC)) {
                return Result.error(I18nSupport.getLabel("illegal.accessor.on.property", "global", "public"));
            } else if (!propertyModifiers.has(ModifierTypeInfos.GLOBAL)) {
                return Result.error(I18nSupport.getLabel("illegal.accessor.on.property", "global", "private"));
            }
            return Result.of(GLOBAL);
        } else if (accessorModifiers.has(ModifierTypeInfos.PUBLIC)) {
            if (propertyModifiers.has(ModifierTypeInfos.PRIVATE)) {
                return Result.error(I18nSupport.getLabel("illegal.accessor.on.property", "public", "private"));
            } else if (propertyModifiers.has(ModifierTypeInfos.PROTECTED)) {
                return Result.error(I18nSupport.getLabel("illegal.accessor.on.property", "public", "protected"));
            } else if (!propertyModifiers.has(ModifierTypeInfos.PUBLIC) && !propertyModifiers.has(ModifierTypeInfos.GLOBAL)) {
                return Result.error(I18nSupport.getLabel("illegal.accessor.on.property", "public", "private"));
            }
            return Result.of(PUBLIC);
        } else if (accessorModifiers.has(ModifierTypeInfos.PROTECTED)) {
            if (propertyModifiers.has(ModifierTypeInfos.PRIVATE)) {
                return Result.error(I18nSupport.getLabel("illegal.accessor.on.property", "protected", "private"));
            } else if (
                    !propertyModifiers.has(ModifierTypeInfos.PROTECTED) &&
                            !propertyModifiers.has(ModifierTypeInfos.PUBLIC) &&
                            !propertyModifiers.has(ModifierTypeInfos.GLOBAL)) {
                return Result.error(I18nSupport.getLabel("illegal.accessor.on.property", "protected", "private"));
            }
            return Result.of(PROTECTED);
        }

        // A private accessor is never wider than its property, so it is accepted without looking
        // at the property.
        if (accessorModifiers.has(ModifierTypeInfos.PRIVATE)) {
            return Result.of(PRIVATE);
        }

        // No accessor keyword: the accessor takes the property's widest listed visibility. If the
        // property has none, the result is PRIVATE.
        if (propertyModifiers.has(ModifierTypeInfos.GLOBAL)) {
            return Result.of(GLOBAL);
        } else if (propertyModifiers.has(ModifierTypeInfos.PUBLIC)) {
            return Result.of(PUBLIC);
        } else if (propertyModifiers.has(ModifierTypeInfos.PROTECTED)) {
            return Result.of(PROTECTED);
        } else if (propertyModifiers.has(ModifierTypeInfos.PRIVATE)) {
            return Result.of(PRIVATE);
        }
        return Result.of(PRIVATE);
    }
}
