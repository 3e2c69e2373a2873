/*
 * Decides whether Apex types and members can be referenced from a given type, by turning modifier
 * groups into an AccessType and comparing namespaces and top-level types. Type checks go through
 * the private isTypeVisible: a PermGuard permission gate, then the access rule, then a recursive
 * check of generic type arguments. Member checks start at isMemberVisible, which picks the
 * modifiers to judge through MemberModifiersFinder and ModifiersFinder and then applies
 * isMemberVisibleNoTestCheck. Both paths fall back to a TestVisible rule for same-namespace test
 * code. The SfdcOnly gates are separate methods that consult an AccessEvaluator, and every method
 * is static with no shared state.
 */
package apex.jorje.semantic.symbol.visibility;

import apex.jorje.semantic.ast.modifier.AnnotationParameter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.ast.modifier.StandardAnnotationsUtil;
import apex.jorje.semantic.bcl.validators.JavaSfdcOnlyAnnotation;
import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.member.MemberVisitor;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.DynamicFieldInfo;
import apex.jorje.semantic.symbol.member.variable.PropertyInfo;
import apex.jorje.semantic.symbol.member.variable.StandardPropertyInfo;
import apex.jorje.semantic.symbol.member.variable.TriggerPropertyInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.List;

public class Visibility {
    /**
     * Ranks access modifiers for override comparison, checked from widest down: global 4, public
     * 3, protected 2, and 0 for anything else, including private or no modifier, so a group
     * holding both global and public scores 4.
     */
    private static int getScore(ModifierGroup modifiers) {
        if (modifiers.has(ModifierTypeInfos.GLOBAL)) {
            return 4; // Global
        } else if (modifiers.has(ModifierTypeInfos.PUBLIC)) {
            return 3;
        } else if (modifiers.has(ModifierTypeInfos.PROTECTED)) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * Returns true when the child's access is narrower than the parent's, with a global parent
     * counted as public. Example: a global parent scores 4, lowered to 3, and a public child
     * scores 3; 3 > 3 is false, so the override is not lower. A public parent (3) against a
     * protected child (2) gives true.
     */
    public static boolean isLowerForOverride(ModifierGroup parent, ModifierGroup child) {
        int parentScore = getScore(parent);
        int childScore = getScore(child);
        int modifiedParentScore = parentScore == 4 ? 3 : parentScore;
        return modifiedParentScore > childScore;
    }

    /**
     * Collects one localized type.not.visible message for each type that fails the
     * explicit-reference check, in iteration order; an empty input, or one where every type is
     * visible, yields an empty list.
     */
    public static List<String> calculateTypeVisibilityErrors(final AccessEvaluator accessEvaluator,
                                                             final TypeInfo referencingType,
                                                             final Iterable<TypeInfo> typesToCheck,
                                                             final boolean isReferencedFromTestMethod) {
        List<String> errors = new ArrayList<>();
        for (TypeInfo type : typesToCheck) {
            if (!isTypeVisible(accessEvaluator, referencingType, type, isReferencedFromTestMethod)) {
                errors.add(I18nSupport.getLabel("type.not.visible", type.getApexName()));
            }
        }

        return errors;
    }

    /**
     * Explicit-reference check: a hidden target fails the access rule here, though TestVisible can
     * still make it usable.
     */
    public static boolean isTypeVisible(final AccessEvaluator accessEvaluator,
                                        final TypeInfo referencingType,
                                        final TypeInfo targetType,
                                        final boolean isReferencedFromTestMethod) {
        return isTypeVisible(accessEvaluator, referencingType, targetType, isReferencedFromTestMethod, false);
    }

    /**
     * Same check as isTypeVisible, except that a hidden target counts as accessible; the same
     * allowance is passed down to generic type arguments.
     */
    public static boolean isTypeVisibleInImplicitReference(final AccessEvaluator accessEvaluator,
                                                           final TypeInfo referencingType,
                                                           final TypeInfo targetType,
                                                           final boolean isReferencedFromTestMethod) {
        return isTypeVisible(accessEvaluator, referencingType, targetType, isReferencedFromTestMethod, true);
    }

    /**
     * Combines three conditions. The PermGuard gate returns false at once, and TestVisible cannot
     * override it. The target itself must pass the access rule or TestVisible. When the target is
     * generic, every one of its type arguments must be visible.
     */
    private static boolean isTypeVisible(final AccessEvaluator accessEvaluator,
                                         final TypeInfo referencingType,
                                         final TypeInfo targetType,
                                         final boolean isReferencedFromTestMethod,
                                         final boolean isHiddenReferenceOkay) {
        // The PermGuard annotation's value parameter names a permission that the AccessEvaluator
        // must grant to the referencing type's namespace.
        if( targetType.getModifiers().has(AnnotationTypeInfos.PERM_GUARD) ) {
            AnnotationParameter permGuardParameter =
                    targetType.getModifiers().get(AnnotationTypeInfos.PERM_GUARD).getParameter("value");
            if(!accessEvaluator.hasPermissionForPermGuard(referencingType.getNamespace(), permGuardParameter.getStringValue() ) ) {
                return false;
            }
        }

        boolean isTypeAccessible;
        // Types use the non-property default, so a type with no access modifier is DEFAULT and is
        // visible only within its own top-level type.
        AccessType accessType = AccessType.get(targetType.getModifiers(), false);
        // Global types are visible everywhere, public ones need an equal namespace, and private or
        // default ones need an equivalent top-level type. Hidden types depend on the
        // implicit-reference flag. PROTECTED and NOOP reach the default branch, which throws.
        switch (accessType) {
            case GLOBAL:
                isTypeAccessible = true;
                break;
            case PUBLIC:
                isTypeAccessible = referencingType.getNamespace().equals(targetType.getNamespace());
                break;
            case PRIVATE:
            case DEFAULT:
                isTypeAccessible = TypeInfoEquivalence.isEquivalent(
                        TypeInfoUtil.getTopLevel(referencingType),
                        TypeInfoUtil.getTopLevel(targetType));
                break;
            case HIDDEN:
                isTypeAccessible = isHiddenReferenceOkay;
                break;
            default:
                throw new IllegalArgumentException("Referencing type contains unexpected modifier: " + accessType.toString() +
                        ". Type: " + targetType.getApexName());
        }

        // Non-generic types pass. For a GenericTypeInfo, each type argument is checked recursively
        // with the same flags, so a generic type whose arguments include an invisible type fails
        // even when the generic type itself is global.
        boolean areTypeArgumentsAccessible = targetType.accept(
                new TypeInfoVisitor.Default<Boolean>() {
                    @Override
                    public Boolean _default(TypeInfo type) {
                        return true;
                    }

                    public Boolean visit(GenericTypeInfo type) {
                        return MoreIterables.ensureNone(type.getTypeArguments(),
                                new Predicate<TypeInfo>() {
                                    @Override
                                    public boolean apply(TypeInfo type) {
                                        return !isTypeVisible(accessEvaluator, referencingType, type,
                                                isReferencedFromTestMethod, isHiddenReferenceOkay);
                                    }
                                });
                    }
                }
        );

        // TestVisible can make an inaccessible target usable. It cannot offset a failing type
        // argument at this level, because the argument result is ANDed afterwards.
        return (isTypeAccessible ||
                isTypeTestVisible(referencingType, targetType, isReferencedFromTestMethod)) && areTypeArgumentsAccessible;
    }

    public static boolean isTypeSfdcOnlyVisibleFromCurrentType(final SymbolResolver symbols,
                                                               final TypeInfo referencingType,
                                                               final TypeInfo targetType) {
        // True unless the target carries SfdcOnly and the referencing type is neither trusted nor
        // running with internal sfdc access.
        return !targetType.getModifiers().has(AnnotationTypeInfos.SFDC_ONLY) ||
                isApexTrusted(symbols.getAccessEvaluator(), referencingType);
    }

    public static boolean isMemberVisible(final TypeInfo referencingType,
                                          final Member member,
                                          final boolean isReferencedFromTestMethod) {
        // Uses NO_CHECK, so standard and trigger properties are judged with ModifierGroups.GLOBAL,
        // while fields and methods use their own modifiers.
        return isMemberVisible(referencingType, member, isReferencedFromTestMethod, CheckType.NO_CHECK);
    }

    public static boolean isMemberVisible(final TypeInfo referencingType,
                                          final Member member,
                                          final boolean isReferencedFromTestMethod,
                                          CheckType checkType) {
        // The check type selects which modifiers decide access: for properties, CALLER_READ uses
        // the getter's modifiers and CALLER_WRITE the setter's. A property member with no access
        // modifier resolves to NOOP and fails the access rule. The TestVisible fallback reads the
        // member's own modifiers, not the getter or setter ones chosen here.
        ModifierGroup targetModifiers = member.accept(new MemberModifiersFinder(checkType));
        boolean isMemberVisible = isMemberVisibleNoTestCheck(referencingType,
                member.getDefiningType(),
                targetModifiers,
                member.getMemberType() == Member.Type.PROPERTY);

        return isMemberVisible ||
                isMemberTestVisible(referencingType, member.getDefiningType(), member.getModifiers(), isReferencedFromTestMethod);
    }

    private static boolean isTypeTestVisible(final TypeInfo referencingType,
                                             final TypeInfo targetType,
                                             final boolean isReferencedFromTestMethod) {
        return isTestVisibleWorker(referencingType, targetType.getNamespace(), targetType.getModifiers(), isReferencedFromTestMethod);
    }

    private static boolean isMemberTestVisible(final TypeInfo referencingType,
                                               final TypeInfo memberDefiningType,
                                               ModifierGroup memberModifiers,
                                               final boolean isReferencedFromTestMethod) {
        return isTestVisibleWorker(referencingType, memberDefiningType.getNamespace(), memberModifiers, isReferencedFromTestMethod);
    }

    private static boolean isTestVisibleWorker(final TypeInfo referencingType,
                                               final Namespace targetNamespace,
                                               final ModifierGroup targetObjectModifiers,
                                               final boolean isReferencedFromTestMethod) {
        // All three must hold: the referencing type shares the target's namespace, the target
        // carries TestVisible, and the reference comes from a test class or from a test method.
        return referencingType.getNamespace().equals(targetNamespace) &&
                targetObjectModifiers.has(AnnotationTypeInfos.TEST_VISIBLE) &&
                (
                        TypeInfoUtil.isTestClass(referencingType) ||
                        isReferencedFromTestMethod
                );
    }

    public static boolean isMemberVisibleNoTestCheck(final TypeInfo referencingType,
                                                     final TypeInfo memberDefiningType,
                                                     final ModifierGroup targetModifiers) {
        // Treats the member as a non-property, so a member with no access modifier falls back to
        // DEFAULT rather than NOOP.
        return isMemberVisibleNoTestCheck(referencingType, memberDefiningType, targetModifiers, false);
    }

    public static boolean isMemberVisibleNoTestCheck(final TypeInfo referencingType,
                                                     final TypeInfo memberDefiningType,
                                                     final ModifierGroup targetModifiers,
                                                     final boolean isProperty) {
        // Unlike the type check, private and default compare the generic root types of the two
        // top-level types. Protected needs the same namespace, and either the referencing
        // top-level type raw-equivalent to the defining type itself, or TypeInfoUtil.isAncestor
        // holding for the pair. Hidden and NOOP are never visible here.
        AccessType accessType = AccessType.get(targetModifiers, isProperty);
        switch (accessType) {
            case GLOBAL:
                return true; // always visible
            case PUBLIC:
                return referencingType.getNamespace().equals(memberDefiningType.getNamespace());
            case PRIVATE:
            case DEFAULT:
                return isRawEquivalent(
                        TypeInfoUtil.getTopLevel(referencingType),
                        TypeInfoUtil.getTopLevel(memberDefiningType));
            case HIDDEN:
                return false;
            case PROTECTED:
                return referencingType.getNamespace().equals(memberDefiningType.getNamespace()) &&
                        (isRawEquivalent(TypeInfoUtil.getTopLevel(referencingType), memberDefiningType) ||
                                TypeInfoUtil.isAncestor(referencingType, memberDefiningType));
            case NOOP:
                return false;
            default:
                return false; // should never get here
        }
    }

    /**
     * Return if the two type's raw types are equivalent.
     */
    private static boolean isRawEquivalent(TypeInfo referencingType,
                                           TypeInfo memberDefiningType) {
        return TypeInfoEquivalence.isEquivalent(
                GenericTypeInfoUtil.getRootType(referencingType),
                GenericTypeInfoUtil.getRootType(memberDefiningType));
    }

    public static boolean isMemberSfdcOnlyVisible(final AccessEvaluator accessEvaluator,
                                                  final TypeInfo referencingType,
                                                  final TypeInfo memberDefiningType,
                                                  final ModifierGroup memberModifiers,
                                                  final JavaSfdcOnlyAnnotation methodJavaSfdcOnlyAnnotation) {

        // Steps run in order. The two testing-only restrictions deny first, even in an sfdc
        // context. An sfdc context then grants access. Next, each allow flag grants access when
        // the evaluator reports the matching condition. Anything else is denied.
        if (methodJavaSfdcOnlyAnnotation != null) {
            if (methodJavaSfdcOnlyAnnotation.isAllowOnlyInTesting() && !accessEvaluator.isRunningTests()) {
                return false;
            }
            if (methodJavaSfdcOnlyAnnotation.isAllowOnlyInRealTesting() && !accessEvaluator.isReallyRunningTests()) {
                return false;
            }
            if (accessEvaluator.isSfdc()) {
                return true;
            }
            if (methodJavaSfdcOnlyAnnotation.isAllowTesting() && accessEvaluator.isRunningTests()) {
                return true;
            }
            if (methodJavaSfdcOnlyAnnotation.isAllowInternalSfdc() && accessEvaluator.hasInternalSfdc()) {
                return true;
            }
            if (methodJavaSfdcOnlyAnnotation.isAllowTrustedApplications() && accessEvaluator.isTrustedApplication()) {
                return true;
            }
            if (methodJavaSfdcOnlyAnnotation.isAllowInApexFiles() &&
                    accessEvaluator.isAccessibleSystemNamespace(referencingType.getNamespace())) {
                return true;
            }
            // Private access needs the evaluator to report both private API access and a localized
            // translation.
            if (methodJavaSfdcOnlyAnnotation.isAllowPrivate() && accessEvaluator.hasPrivateApi() && accessEvaluator.hasLocalizedTranslation()) {
                return true;
            }
            return false;
        } else {
            // Without the Java annotation, untrusted code is denied when the defining type is
            // SfdcOnly and the member does not explicitly disable it, or when the member itself
            // enables SfdcOnly.
            if (memberDefiningType.getModifiers().has(AnnotationTypeInfos.SFDC_ONLY) &&
                    !isApexTrusted(accessEvaluator, referencingType) &&
                    !StandardAnnotationsUtil.isSfdcOnlyExplicitlyDisabled(memberModifiers)) {
                return false;
            }
            if (StandardAnnotationsUtil.isSfdcOnlyEnabled(memberModifiers) &&
                    !isApexTrusted(accessEvaluator, referencingType)) {
                return false;
            }
            return true;
        }
    }

    static boolean isApexTrusted(final AccessEvaluator accessEvaluator,
                                 final TypeInfo type) {
        // Trust comes from the code unit being marked trusted, or from the evaluator reporting
        // internal sfdc access.
        return type.getCodeUnitDetails().isTrusted() || accessEvaluator.hasInternalSfdc();
    }

    /**
     * Selects which modifiers decide a member's access; for standard and trigger properties,
     * EXTERNAL_READ and EXTERNAL_WRITE make ModifiersFinder throw.
     */
    public enum CheckType { CALLER_READ, CALLER_WRITE, EXTERNAL_READ, EXTERNAL_WRITE, NO_CHECK }
    public enum AccessType {
        GLOBAL, PUBLIC, PROTECTED, PRIVATE, DEFAULT, HIDDEN, NOOP;

        /**
         * When no access modifier is present, properties default to NOOP, which no member check
         * treats as visible, and everything else defaults to DEFAULT.
         */
        public final static AccessType PROPERTY_DEFAULT = AccessType.NOOP;
        public final static AccessType NON_PROPERTY_DEFAULT = AccessType.DEFAULT;

        public static AccessType get(ModifierGroup modifiers, boolean isProperty) {
            return get(modifiers, isProperty ? PROPERTY_DEFAULT : NON_PROPERTY_DEFAULT);
        }

        /**
         * Checks in fixed precedence, so hidden wins over any other modifier and global over
         * public: a group with both global and public yields GLOBAL.
         */
        private static AccessType get(ModifierGroup modifiers, AccessType defaultValue) {
            if (modifiers.has(ModifierTypeInfos.HIDDEN)) {
                return HIDDEN;
            } else if (modifiers.has(ModifierTypeInfos.GLOBAL)) {
                return GLOBAL;
            } else if (modifiers.has(ModifierTypeInfos.PUBLIC)) {
                return PUBLIC;
            } else if (modifiers.has(ModifierTypeInfos.PROTECTED)) {
                return PROTECTED;
            } else if (modifiers.has(ModifierTypeInfos.PRIVATE)) {
                return PRIVATE;
            }

            return defaultValue;
        }
    }

    /**
     * Methods report their own modifiers; variables delegate to ModifiersFinder with the same
     * check type, so properties can be judged by their getter or setter.
     */
    public static class MemberModifiersFinder implements MemberVisitor<ModifierGroup> {
        private final CheckType checkType;

        public MemberModifiersFinder(CheckType checkType) {
            this.checkType = checkType;
        }

        public ModifierGroup visit(Variable variable) {
            return variable.accept(new ModifiersFinder(checkType), null);
        }

        public ModifierGroup visit(MethodInfo info) {
            return info.getModifiers();
        }
    }

    public static class ModifiersFinder extends VariableVisitor.Default<ModifierGroup> {
        private final CheckType checkType;

        public ModifiersFinder(CheckType checkType) {
            this.checkType = checkType;
        }

        /**
         * Getter or setter modifiers let a property be read and written at different access
         * levels. NO_CHECK substitutes the global group, and any other check type throws
         * UnexpectedCodePathException.
         */
        protected ModifierGroup visitProperty(PropertyInfo info) {
            switch (checkType) {
                case CALLER_READ:
                    return info.getProperty().getGetter().getModifiers();
                case CALLER_WRITE:
                    return info.getProperty().getSetter().getModifiers();
                case NO_CHECK:
                    return ModifierGroups.GLOBAL;
                default:
                    throw new UnexpectedCodePathException();
            }
        }

        @Override
        public ModifierGroup _default(Variable info, Context context) {
            return info.getModifiers();
        }

        @Override
        public ModifierGroup visit(StandardPropertyInfo info, Context context) {
            return visitProperty(info);
        }

        @Override
        public ModifierGroup visit(TriggerPropertyInfo info, Context context) {
            return visitProperty(info);
        }

        @Override
        public ModifierGroup visit(DynamicFieldInfo info, Context context) {
            return info.getModifiers();
        }
    }
}
