package apex.jorje.semantic.symbol.visibility;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.services.Version;

public class LegacyVisibility {
    /**
     * Allows some property writes that the current setter visibility rules would reject, for older
     * code and static global or public properties.
     */
    public static boolean isLegacyVisibleForPropertyWrites(TypeInfo accessingType, Variable variable) {
        // Only valid for properties; the getter/setter modifier lookups below assume accessor
        // modifiers exist.
        assert variable.getMemberType() == Member.Type.PROPERTY;
        final ModifierGroup setterModifiers = variable.accept(new Visibility.ModifiersFinder(Visibility.CheckType.CALLER_WRITE), null /*unused*/);
        // Code from Version.V154 and earlier may write to properties whose setter is hidden
        if (variable.getDefiningType().getCodeUnitDetails().getVersion().isLessThanOrEqual(Version.V154) &&
                Visibility.AccessType.HIDDEN == Visibility.AccessType.get(setterModifiers, variable.getMemberType() == Member.Type.PROPERTY)) {
            return true;
        }
        // Legacy static/global/public properties must accept writes other than system
        final ModifierGroup getterModifiers = variable.accept(new Visibility.ModifiersFinder(Visibility.CheckType.CALLER_READ), null /*unused*/);

        // This check comes after the version rule, so old triggers with hidden setters are still
        // writable from anywhere.
        if (variable.getDefiningType().getUnitType() == UnitType.TRIGGER) {
            // Trigger properties are writable only from the defining trigger
            return variable.getDefiningType().equals(accessingType);
        }

        // The getter modifiers stand in for the setter's here
        return variable.getModifiers().has(ModifierTypeInfos.STATIC) &&
                variable.getModifiers().some(ModifierTypeInfos.GLOBAL, ModifierTypeInfos.PUBLIC) &&
                Visibility.isMemberVisibleNoTestCheck(accessingType, variable.getDefiningType(), getterModifiers, true /*isPropertyMember*/);
    }
}
