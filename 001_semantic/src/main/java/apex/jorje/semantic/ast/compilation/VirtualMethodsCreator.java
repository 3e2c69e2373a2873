/*
 * Fills a type's virtual method table in place. The super type's table is completed first by
 * recursion (Object stands in when no super type is resolved), its instance methods are copied in,
 * and the inherited clone is dropped. The type's own instance methods are then merged, checking
 * override rules and recording each problem in errorsMap under the type instead of throwing. The
 * table is finally marked resolved, so later calls return at once.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.member.method.InvocationType;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.Multimap;

public class VirtualMethodsCreator {
    private VirtualMethodsCreator() {
        // this is a utility class. don't instantiate
    }

    @SuppressWarnings("StringEquality")
    public static void create(Multimap<TypeInfo, CompilationException> errorsMap, final TypeInfo type) {
        final MethodTable virtualMethods = type.virtualMethods();

        // Exit if the virtual methods have already been resolved
        if (virtualMethods.isResolved()) {
            return;
        }

        // check super type
        final TypeInfo superType;

        // The recursion climbs the super chain, and the resolved check means each table is filled
        // only once.
        if (type.parents().isResolved() && type.parents().superType() != null) {
            superType = type.parents().superType();
            // resolve the method table of the super type, if needed
            if (!superType.virtualMethods().isResolved()) {
                create(errorsMap, superType);
            }
        } else {
            superType = TypeInfos.OBJECT;
        }

        // inherit virtual methods from super method table
        for (MethodInfo method : superType.virtualMethods().instance()) {
            // A duplicate inherited entry is recorded as an error, but copying continues with the
            // next method.
            final Result<Void> result = virtualMethods.addNoDuplicatesAllowed(method);
            if (result.hasError()) {
                errorsMap.put(type, new SemanticException(method.getLoc(), result.getError()));
            }
        }

        // hide the clone method inherited from the super type
        if (type.parents().isResolved() && type.parents().superType() != null) {
            // The clone signature is built from the super type.
            virtualMethods.remove(SignatureFactory.create("clone", type.parents().superType()));
        }

        // override methods from local instance method table
        for (MethodInfo method : type.methods().instance()) {
            // The parent is looked up before the Object equals and hashCode entries may be
            // removed, so it can still be that Object method.
            final MethodInfo parent = virtualMethods.get(method.getSignature());

            removeObjectEqualsIfNecessary(virtualMethods, method);
            removeObjectHashCodeIfNecessary(virtualMethods, method);

            // A method overrides only when an entry with its signature exists and is visible from
            // its type; parents with special invocation are treated as not overridden.
            final boolean isVisible = parent != null &&
                    Visibility.isMemberVisibleNoTestCheck(method.getDefiningType(), parent.getDefiningType(), parent.getModifiers());

            if (isVisible && !isSpecial(parent)) {
                boolean hasErrors = false;
                // Both this check and the missing-override check can record an error for the same
                // method.
                if (parent.getModifiers().none(ModifierTypeInfos.VIRTUAL, ModifierTypeInfos.ABSTRACT)) {
                    errorsMap.put(type, new SemanticException(method.getLoc(), I18nSupport.getLabel("non.virtual.methods.cannot.override", method.getSignature().getApexValue())));
                    hasErrors = true;
                }

                // overriding equals or hashCode of Object or the apex object doesn't require the override modifier
                if (method.getModifiers().not(ModifierTypeInfos.OVERRIDE) && overrideIsRequired(parent)) {
                    errorsMap.put(type, new SemanticException(method.getLoc(), I18nSupport.getLabel("methods.must.override", method.getSignature())));
                    hasErrors = true;
                }

                // On reduced visibility or any earlier error the method is neither renamed nor
                // added to the table.
                if (Visibility.isLowerForOverride(parent.getModifiers(), method.getModifiers())) {
                    errorsMap.put(type, new SemanticException(method.getLoc(), I18nSupport.getLabel("cannot.reduce.method.visibility.override", method.getSignature())));
                    continue;
                } else if (hasErrors) {
                    continue;
                }

                // use the canonical name of the super method
                method.setCanonicalName(parent.getCanonicalName());
            } else {
                // not actually overriding anything, so a stray override modifier is an error
                if (method.getModifiers().has(ModifierTypeInfos.OVERRIDE)) {
                    errorsMap.put(type, new SemanticException(method.getLoc(), I18nSupport.getLabel("method.does.not.override", method.getSignature())));
                    continue;
                }
            }

            // override the method or add a new one with a unique signature
            // allow duplicates
            final Result<Void> result = virtualMethods.addDuplicatesAllowed(method);
            if (result.hasError()) {
                errorsMap.put(type, new SemanticException(method.getLoc(), result.getError()));
            }
        }
        // Marked resolved even when errors were recorded.
        virtualMethods.resolve();
    }

    private static boolean isSpecial(final MethodInfo parent) {
        return parent.getInvocationType() == InvocationType.SPECIAL;
    }

    /**
     * False only when the parent is defined by Object or the apex object and is named equals or
     * hashCode, ignoring case; for example, Object's hashCode needs no override modifier, but
     * Object's toString does.
     */
    private static boolean overrideIsRequired(final MethodInfo original) {
        return !TypeInfoEquivalence.isEquivalent(original.getDefiningType(), InternalTypeInfos.APEX_OBJECT) &&
                !TypeInfoEquivalence.isEquivalent(original.getDefiningType(), TypeInfos.OBJECT)
                || !"equals".equalsIgnoreCase(original.getName()) && !"hashCode".equalsIgnoreCase(original.getName());
    }

    private static void removeObjectEqualsIfNecessary(MethodTable methodTable, MethodInfo method) {
        // A one-parameter equals removes the table's entry for Object's equals signature only when
        // Object still defines it, so an override from a super class is kept.
        if (method != null && method.getName().equalsIgnoreCase("equals") && method.getParameterTypes().size() == 1) {
            final MethodInfo equalsMethod = methodTable.get(ObjectMethods.EQUALS_METHOD.get().getSignature());
            if (equalsMethod != null && TypeInfoEquivalence.isEquivalent(equalsMethod.getDefiningType(), TypeInfos.OBJECT)) {
                methodTable.remove(equalsMethod.getSignature());
            }
        }
    }

    private static void removeObjectHashCodeIfNecessary(MethodTable methodTable, MethodInfo method) {
        // Fires for a parameterless hashCode whose return type is not Integer, and again removes
        // only an entry that Object defines.
        if (method != null && method.getName().equalsIgnoreCase("hashCode") && !method.getReturnType().equals(TypeInfos.INTEGER) && method.getParameterTypes().isEmpty()) {
            final MethodInfo hashCodeMethod = methodTable.get(ObjectMethods.HASH_CODE_METHOD.get().getSignature());

            if (hashCodeMethod != null && TypeInfoEquivalence.isEquivalent(hashCodeMethod.getDefiningType(), TypeInfos.OBJECT)) {
                methodTable.remove(hashCodeMethod.getSignature());
            }
        }
    }
}
