/*
 * Checks a member's VisibleApiVersion annotation against the API version of the referencing code
 * unit, returning a success VoidResult or an error Result with a localized message. Trusted code
 * units, accessible system namespaces, sfdc contexts and internal sfdc access skip the check
 * entirely. Otherwise the minimum bound is checked before the maximum, and the first failure is
 * returned.
 */
package apex.jorje.semantic.symbol.visibility;

import apex.jorje.semantic.ast.modifier.AnnotationParameter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierOrAnnotation;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.common.VoidResult;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import java.text.DecimalFormat;

public final class VisibleApiVersionUtil {

    /**
     * Prints at least one decimal digit, so an external version of 45 is shown as 45.0.
     */
    private static final DecimalFormat NUMBER_FORMAT = new DecimalFormat("#.0");

    /**
     * Both bounds are inclusive: a version equal to the minimum or the maximum passes, since only
     * isLessThan and isGreaterThan fail. A member without the annotation passes.
     */
    public static Result<Void> checkApiVisible(final SymbolResolver symbols,
                                               final TypeInfo referencingType,
                                               final ModifierGroup targetModifiers,
                                               final Member.Type type) {
        final ModifierOrAnnotation annotation =
            targetModifiers.get(AnnotationTypeInfos.VISIBLE_API_VERSION);
        if (annotation == null) {
            return VoidResult.of();
        }

        final Version version = referencingType.getCodeUnitDetails().getVersion();

        if (skipVersionCheck(symbols, referencingType)) {
            return VoidResult.of();
        }

        // Getting min api version
        final AnnotationParameter minApiParameter = annotation.getParameter("minApiVersion");
        if (minApiParameter != null) {
            // When assertions are enabled, this requires that the annotated member kind is neither
            // NONE nor LOCAL.
            assert type != Member.Type.NONE && type != Member.Type.LOCAL;
            final int minApi = minApiParameter.getIntegerValue();

            // The parameter holds an internal version number, converted with Version.fromInternal;
            // the error message shows its external form.
            final Version minApiVersion = Version.fromInternal(minApi);

            if (version.isLessThan(minApiVersion)) {
                // Version mismatches
                return Result.error(
                    I18nSupport.getLabel(
                        "not.visible.min.version",
                        type.getNameForMessage(),
                        NUMBER_FORMAT.format(minApiVersion.toExternal())));
            }
        }

        final AnnotationParameter maxApiParameter = annotation.getParameter("maxApiVersion");
        if (maxApiParameter != null) {
            assert type != Member.Type.NONE && type != Member.Type.LOCAL;
            final int maxApi = maxApiParameter.getIntegerValue();

            final Version maxApiVersion = Version.fromInternal(maxApi);

            // Reached only when the minimum bound is absent or satisfied.
            if (version.isGreaterThan(maxApiVersion)) {
                return Result.error(
                    I18nSupport.getLabel(
                        "not.visible.max.version",
                        type.getNameForMessage(),
                        NUMBER_FORMAT.format(maxApiVersion.toExternal())));
            }
        }

        return VoidResult.of();
    }

    private static boolean skipVersionCheck(
        final SymbolResolver symbols, final TypeInfo referencingType) {
        // Any one of these four conditions skips both bounds.
        return referencingType.getCodeUnitDetails().isTrusted()
            || symbols.getAccessEvaluator().isAccessibleSystemNamespace(referencingType.getNamespace())
            || symbols.getAccessEvaluator().isSfdc()
            || symbols.getAccessEvaluator().hasInternalSfdc();
    }
}
