/*
 * Checks whether a method can be called from a given type and collects the localized reasons it
 * cannot. The method's own visibility is checked first. Only when that passes are its return and
 * parameter types checked, so an invisible method yields just one message.
 */
package apex.jorje.semantic.symbol.visibility;

import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import java.util.ArrayList;
import java.util.List;

public class MethodCallVisibility {
    public static List<String> calculate(TypeInfo referencingType, AccessEvaluator accessEvaluator, boolean isReferencedFromTestMethod, MethodInfo method) {
        List<String> errorMessages = new ArrayList<>();

        final boolean memberVisible =
                Visibility.isMemberSfdcOnlyVisible(
                        accessEvaluator, referencingType, method.getDefiningType(), method.getModifiers(),
                        method.getJavaSfdcOnlyAnnotation()
                );

        // The sfdc-only result is tested first, so isMemberVisible runs only for methods that pass
        // it.
        if (memberVisible && Visibility.isMemberVisible(referencingType, method, isReferencedFromTestMethod)) {

            if (!Visibility.isTypeVisibleInImplicitReference(accessEvaluator, referencingType, method.getReturnType(), isReferencedFromTestMethod)) {
                errorMessages.add(I18nSupport.getLabel("method.return.type.not.visible", method.getReturnType(), method.getSignature()));
            }

            // Each hidden parameter adds its own message. For example, a visible method with a
            // hidden return type and two of three parameters hidden yields three messages. An
            // empty list means the call is allowed.
            for (final TypeInfo typeToCheck : method.getParameterTypes()) {
                if (!Visibility.isTypeVisible(accessEvaluator, referencingType, typeToCheck, isReferencedFromTestMethod)) {
                    errorMessages.add(I18nSupport.getLabel("method.parameter.type.not.visible", typeToCheck, method.getSignature()));
                }
            }

        } else {
            errorMessages.add(I18nSupport.getLabel("method.not.visible", method));
        }

        return errorMessages;
    }
}
