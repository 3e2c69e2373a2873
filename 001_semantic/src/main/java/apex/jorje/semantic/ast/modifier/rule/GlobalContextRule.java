package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.StandardTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

/**
 * What a global method or field exposes must be visible wherever it is: every type in its
 * signature (type arguments included) that comes from Apex source must be global too. A global
 * type needs no more than the group's own rules.
 */
public class GlobalContextRule implements AnnotationContextRule {
    private static final GlobalContextRule INSTANCE = new GlobalContextRule();

    private static final TypeInfoVisitor<Boolean> VISITOR = new TypeInfoVisitor.Default<Boolean>() {
        @Override
        protected Boolean _default(TypeInfo type) {
            // Scalars and every kind not handled below always pass.
            return Boolean.TRUE;
        }

        @Override
        public Boolean visit(StandardTypeInfo type) {
            CodeUnitDetails details = type.getCodeUnitDetails();
            // A type with no code unit details, or one not built from Apex source, passes as it
            // is. A type from Apex source needs the global modifier.
            return details == null || !details.isApexSourceBased() || type.getModifiers().has(ModifierTypeInfos.GLOBAL);
        }

        @Override
        public Boolean visit(GenericTypeInfo type) {
            // Only the type arguments are checked. For example, List<Foo> needs Foo to be global.
            return type.acceptArguments(this);
        }
    };

    private GlobalContextRule() {
    }

    public static GlobalContextRule get() {
        return INSTANCE;
    }

    @Override
    public void validate(MethodContext context) {
        // The same visitor checks both the parameters and the return type.
        AnnotationRuleUtil.validate(context, ModifierTypeInfos.GLOBAL, VISITOR, VISITOR);
    }

    @Override
    public void validate(FieldContext context) {
        AnnotationRuleUtil.validate(context, ModifierTypeInfos.GLOBAL, VISITOR);
    }

    /**
     * A global type has nothing to check here.
     */
    @Override
    public void validate(TypeContext context) {
    }
}
