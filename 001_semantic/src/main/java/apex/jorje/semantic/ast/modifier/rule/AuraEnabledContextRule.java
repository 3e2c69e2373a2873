/*
 * Checks @AuraEnabled on methods and fields by walking their types with a TypeInfoVisitor, and
 * separately checks the names of non-static AuraEnabled methods. VISITOR accepts standard and
 * SObject types, generic types other than Set whose arguments the same visitor accepts, scalars
 * that are void or have an XML type, and rejects all others; internal types throw. NOOP accepts
 * any type. Method and field contexts hand these visitors to AnnotationRuleUtil.validate, while
 * type contexts are not expected here. One shared instance is reached through get().
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AuraEnabledContextRule implements AnnotationContextRule {
    private static final AuraEnabledContextRule INSTANCE = new AuraEnabledContextRule();

    /**
     * Case-insensitive "get" prefix; group 1 holds the rest, so "getName" gives "Name", "GETX"
     * gives "X", and "get" alone gives an empty group.
     */
    private static final Pattern AURA_PROPERTY_NAME = Pattern.compile("(?i)get(.*)");

    private static final TypeInfoVisitor<Boolean> NOOP = new TypeInfoVisitor.Default<Boolean>() {
        @Override protected Boolean _default(TypeInfo type) { return true; }
    };

    private static final TypeInfoVisitor<Boolean> VISITOR = new TypeInfoVisitor.Default<Boolean>() {
        @Override
        public Boolean visit(StandardTypeInfo type) { return true; }

        @Override
        public Boolean visit(GenericTypeInfo type) {
            // Set is rejected outright; any other generic passes only if acceptArguments with this
            // same visitor returns true.
            return type.getBasicType() != BasicType.SET && type.acceptArguments(this);
        }

        @Override
        public Boolean visit(SObjectTypeInfo type) { return true; }

        @Override
        public Boolean visit(ScalarTypeInfo type) {
            return type.getBasicType() == BasicType.VOID || type.getBasicType().getXmlType() != null;
        }

        @Override
        public Boolean visit(InternalTypeInfo type) {
            // Throws instead of returning false, so an internal type reaching this check stops
            // validation.
            throw new UnsupportedOperationException();
        }

        @Override
        protected Boolean _default(TypeInfo type) { return false; }
    };

    private AuraEnabledContextRule() { }

    public static AuraEnabledContextRule get() {
        return INSTANCE;
    }

    @Override
    public void validate(MethodContext context) {
        MethodInfo method = context.getMethodInfo();

        assert(!method.isConstructor());

        // Instance methods are reported when they take parameters, and then still go through type
        // validation with NOOP in the first visitor slot, so that slot accepts any type.
        if (method.getModifiers().none(ModifierTypeInfos.STATIC)) {
            if (!method.getParameters().isEmpty()) {
                context.addNodeError(I18nSupport.getLabel("non.static.aura.method.cannot.have.params"));
            }
            AnnotationRuleUtil.validate(context, AnnotationTypeInfos.AURA_ENABLED, NOOP, VISITOR);
        } else {
            // Static methods have VISITOR in both slots.
            AnnotationRuleUtil.validate(context, AnnotationTypeInfos.AURA_ENABLED, VISITOR, VISITOR);
        }
    }

    @Override
    public void validate(FieldContext context) {
        // Fields and properties have only one type to check, so one visitor is passed.
        AnnotationRuleUtil.validate(context, AnnotationTypeInfos.AURA_ENABLED, VISITOR);
    }

    @Override
    public void validate(TypeContext context) {
        // Type contexts are not expected to reach this rule, so any call throws.
        throw new UnexpectedCodePathException();
    }

    public void validateDuplicateName(Method node, SymbolScope scope) {
        // Non-static AuraEnabled methods must start with "get" and the property name
        // must not clash with an AuraEnabled field
        AnnotationContext context = new MethodContext(node, scope);
        MethodInfo method = node.getMethodInfo();

        // Nodes already marked invalid are skipped, so no further errors pile onto them, and so are
        // generated methods such as property accessors.
        if (scope.getErrors().isInvalid(node) || !method.getGenerated().isUserDefined) {
            return;
        }

        // Only AuraEnabled instance methods are named like property getters; static ones are not
        // checked here.
        if (method.getModifiers().has(AnnotationTypeInfos.AURA_ENABLED) && method.getModifiers().none(ModifierTypeInfos.STATIC)) {
            Matcher matcher = AURA_PROPERTY_NAME.matcher(method.getName());
            if (!matcher.matches()) {
                context.addNodeError(I18nSupport.getLabel("non.static.aura.method.must.begin.with.get"));
            } else {
                // The part after "get" is the property name; for "getName" the lookup below
                // searches the defining type for a field called "Name".
                String propertyName = matcher.group(1);
                FieldInfo field = context.getDefiningType().fields().get(
                        context.getScope().getSymbols(),
                        context.getDefiningType(),
                        propertyName, false);
                // A field with that name is a clash only when it is itself AuraEnabled.
                if (field != null && field.getModifiers().has(AnnotationTypeInfos.AURA_ENABLED)) {
                    context.addNodeError(I18nSupport.getLabel("aura.duplicate.method.field", propertyName));
                }
            }
        }
    }
}
