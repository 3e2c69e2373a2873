package apex.jorje.semantic.symbol.resolver;

import apex.jorje.semantic.symbol.member.variable.AbstractFieldInfo;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.services.Location;

/**
 * The field whose initializer is being validated, if any, so that a use of a field of the same
 * type and kind (static or instance) that is declared at or after it can be reported as an illegal
 * forward reference.
 */
public class FieldContext {
    /**
     * Set while that field's initializer is validated, then cleared; while null, nothing is
     * reported.
     */
    private FieldInfo declaration;

    public void setDeclaration(FieldInfo declaration) {
        this.declaration = declaration;
    }

    public void clearDeclaration() {
        declaration = null;
    }

    public boolean isIllegalForwardReference(AbstractFieldInfo field) {
        // Only fields of the same defining type, compared by identity, can be forward references.
        if (declaration == null || field.getDefiningType() != declaration.getDefiningType()) {
            return false;
        }

        boolean fieldIsStatic = field.getModifiers().has(ModifierTypeInfos.STATIC);
        boolean declarationIsStatic = declaration.getModifiers().has(ModifierTypeInfos.STATIC);
        // Static and instance fields are ordered separately, so order across the two kinds is not
        // checked.
        if (fieldIsStatic != declarationIsStatic) {
            return false;
        }

        // A field used in its own initializer, or declared after the one being initialized, has
        // no value yet.
        return field == declaration || !Location.lessThanOrEqual(field.getLoc(), declaration.getLoc());
    }
}
