/*
 * Rejects global fields inside classes that carry this rule's annotation. Only the type-level
 * check does work; method and field contexts return without errors.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.services.I18nSupport;

public class SfdcOnlyContextRule implements AnnotationContextRule {
    private static final SfdcOnlyContextRule INSTANCE = new SfdcOnlyContextRule();

    private SfdcOnlyContextRule() {
    }

    public static SfdcOnlyContextRule get() {
        return INSTANCE;
    }

    @Override
    public void validate(MethodContext context) {
    }

    @Override
    public void validate(FieldContext context) {
    }

    @Override
    public void validate(TypeContext context) {
        // Only CLASS unit types are scanned; interfaces, enums and anonymous types pass untouched.
        if (context.getDefiningType().getUnitType() == UnitType.CLASS) {
            for (FieldInfo field : context.getDefiningType().fields().all()) {
                if (field.getModifiers().has(ModifierTypeInfos.GLOBAL)) {
                    // One error is added per global field, so a class with two global fields gets
                    // two errors on the same node.
                    context.addNodeError(I18nSupport.getLabel("sfdc.only.cannot.have.global.fields"));
                }
            }
        }
    }
}
