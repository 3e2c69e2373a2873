/*
 * Validates built-in calls on custom settings through three singleton validators that each
 * dispatch on the type defining the called method and chain into one another. The list-only
 * validator rejects custom settings that are not of LIST type, then hands off to the standard
 * validator. The standard validator rejects SObjects that are not custom settings, then hands off
 * to the visibility validator, which checks that the SObject is visible to the calling code's
 * namespace. Each step returns right after marking an error, so a call gets at most one error from
 * a chain. Non-SObject defining types pass through every step without error.
 */
package apex.jorje.semantic.bcl.validators;

import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.SObjectMetadata;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

public interface CustomSettingsValidators {

    /**
     * Requires an SObject defining type to be a custom setting, then applies the visibility check;
     * any other defining type goes straight to the visibility check.
     */
    public static class StandardCustomSettingsValidator implements BuiltInMethodValidator {

        private static final StandardCustomSettingsValidator INSTANCE = new StandardCustomSettingsValidator();

        private StandardCustomSettingsValidator() {
        }

        public static StandardCustomSettingsValidator get() {
            return INSTANCE;
        }

        @Override
        public void validate(
                final SymbolResolver symbols,
                final ValidationScope scope,
                final MethodCallExpression expression
        ) {
            //Visibility check (SObject level)
            expression.getMethod().getDefiningType().accept(
                    new TypeInfoVisitor.Default<Void>() {
                        // Reached for non-SObject types and, through visit, for SObject custom
                        // settings; both delegate to the visibility validator, which ignores
                        // non-SObject types.
                        @Override
                        protected Void _default(TypeInfo type) {
                            // for the visibility check, we just call the other validator with the same expression
                            VisibilityCustomSettingsValidator.get().validate(symbols, scope, expression);

                            return null;
                        }

                        // Make sure that the SObject type is a custom setting
                        @Override
                        public Void visit(SObjectTypeInfo type) {
                            if (!type.getMetadata().isCustomSetting()) {
                                // The early return skips the visibility check, so a
                                // non-custom-setting SObject reports only this error.
                                scope.getErrors().markInvalid(expression, I18nSupport.getLabel("invalid.custom.settings"));

                                return null;
                            }

                            return _default(type);
                        }
                    }
            );
        }
    }

    /**
     * Adds a LIST-subtype requirement in front of the standard custom-setting checks.
     */
    public static class GetAllCustomSettingsValidator implements BuiltInMethodValidator {

        private static final GetAllCustomSettingsValidator INSTANCE = new GetAllCustomSettingsValidator();

        private GetAllCustomSettingsValidator() {
        }

        public static GetAllCustomSettingsValidator get() {
            return INSTANCE;
        }

        @Override
        public void validate(
                final SymbolResolver symbols,
                final ValidationScope scope,
                final MethodCallExpression expression
        ) {
            //Visibility check (SObject level)
            expression.getMethod().getDefiningType().accept(
                    new TypeInfoVisitor.Default<Void>() {
                        @Override
                        protected Void _default(TypeInfo type) {
                            // for the remaining checks, we just call the other validator with the same expression
                            StandardCustomSettingsValidator.get().validate(symbols, scope, expression);

                            return null;
                        }

                        // Make sure that the SObject type is a custom setting of list subtype
                        @Override
                        public Void visit(SObjectTypeInfo type) {
                            // Only custom settings whose type is not LIST fail here; an SObject
                            // that is not a custom setting passes on to the standard validator,
                            // which reports it with the invalid custom settings label instead.
                            if (type.getMetadata().isCustomSetting() && SObjectMetadata.CustomSettingType.LIST != type.getMetadata().getCustomSettingType()) {
                                scope.getErrors().markInvalid(expression, I18nSupport.getLabel("method.only.list.custom.settings", type));

                                return null;
                            }

                            return _default(type);
                        }
                    }
            );
        }
    }

    /**
     * End of the chain: only checks visibility and never tests whether the type is a custom
     * setting.
     */
    public static class VisibilityCustomSettingsValidator implements BuiltInMethodValidator {

        private static final VisibilityCustomSettingsValidator INSTANCE = new VisibilityCustomSettingsValidator();

        private VisibilityCustomSettingsValidator() {
        }

        public static VisibilityCustomSettingsValidator get() {
            return INSTANCE;
        }

        @Override
        public void validate(
                final SymbolResolver symbols,
                final ValidationScope scope,
                final MethodCallExpression expression
        ) {
            expression.getMethod().getDefiningType().accept(
                    new TypeInfoVisitor.Default<Void>() {
                        @Override
                        protected Void _default(TypeInfo type) {
                            // no further validation is needed in non-SObject cases
                            return null;
                        }

                        @Override
                        public Void visit(SObjectTypeInfo type) {
                            // The namespace comes from the type that contains the call expression,
                            // not from the custom setting, so the check asks whether the calling
                            // code may see the setting.
                            final Namespace codeNamespace = expression.getDefiningType().getNamespace();
                            final AccessEvaluator accessEvaluator = symbols.getAccessEvaluator();

                            // this particular check is a visibility check only
                            if (!accessEvaluator.isSetupEntityVisibleToNamespace(type, codeNamespace)) {
                                scope.getErrors().markInvalid(expression, I18nSupport.getLabel("custom.settings.namespace.not.visible"));
                            }

                            return null;
                        }
                    }
            );
        }
    }
}
