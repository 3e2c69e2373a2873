/*
 * Stores a type's methods keyed by signature and later picks the best overload for a call. Entries
 * are added, removed or seeded while the table is open; resolve() closes it, after which only
 * lookups are expected, and the asserts guarding each phase run only with assertions enabled. Keys
 * are wrapped so two signatures match by equalsSignature and hashCodeSignature rather than by
 * object identity. getApproximate narrows the map to constructors, statics or instance methods,
 * then scans that view for the candidate with the smallest parameter distance.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.common.VoidResult;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import com.google.common.base.Equivalence;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Map;

public class MethodTableImpl implements MethodTable {

    /**
     * Lets the map compare keys by signature, so a method re-declared with an equal signature
     * lands on the same entry even when it is a different Signature object.
     */
    private static final Equivalence<Signature> SIGNATURE_WRAPPER = new Equivalence<Signature>() {

        protected boolean doEquivalent(Signature signature, Signature other) {
            return signature.equalsSignature(other);
        }

        protected int doHash(Signature signature) {
            return signature.hashCodeSignature();
        }
    };

    /**
     * Linked map, so all() and the filtered views keep insertion order; replacing the value of an
     * existing key keeps that key's first position.
     */
    private final Map<Equivalence.Wrapper<Signature>, MethodInfo> methods = Maps.newLinkedHashMap();

    /**
     * One-way flag: resolve() sets it and nothing here clears it.
     */
    private boolean resolved = false;

    public Result<MethodInfo> getApproximate(Version applicableVersion, Signature signature, MethodLookupMode mode) {
        assert resolved : "can't get methods until method table is resolved";

        // The mode only picks which filtered view is scanned; name and argument matching happen in
        // the private overload.
        switch (mode) {
            case CONSTRUCTORS:
                assert signature.isConstructor();
                return getApproximate(applicableVersion, constructors(), signature);
            case STATICS:
                return getApproximate(applicableVersion, statics(), signature);
            case INSTANCE:
                return getApproximate(applicableVersion, instance(), signature);
            default:
                throw new UnexpectedCodePathException("unexpected mode: " + mode);
        }
    }

    /**
     * Exact lookup by signature equivalence, not overload matching; returns null when absent and
     * works whether or not the table is resolved.
     */
    public MethodInfo get(Signature signature) {
        return methods.get(SIGNATURE_WRAPPER.wrap(signature));
    }

    public MethodInfo remove(Signature signature) {
        assert !resolved : "can't remove methods after method table is resolved";

        return methods.remove(SIGNATURE_WRAPPER.wrap(signature));
    }

    public Result<Void> addNoDuplicatesAllowed(MethodInfo method) {
        assert !resolved : "can't add methods after method table is resolved";

        // On a duplicate the map is left unchanged and the first method stays; the caller gets an
        // error naming the signature and the defining type.
        if (methods.containsKey(SIGNATURE_WRAPPER.wrap(method.getSignature()))) {
            return VoidResult.error(I18nSupport.getLabel("method.already.exists",
                    method.getSignature().getName(), method.getSignature().getValue(), method.getDefiningType()));
        }

        methods.put(SIGNATURE_WRAPPER.wrap(method.getSignature()), method);

        return VoidResult.of();
    }

    public Result<Void> addDuplicatesAllowed(MethodInfo method) {
        assert !resolved : "can't add methods after method table is resolved";

        // parent is the method already stored under an equivalent signature, or null.
        MethodInfo parent = methods.get(SIGNATURE_WRAPPER.wrap(method.getSignature()));

        Result<Void> result = VoidResult.of();

        // A duplicate is an error only when its return type differs from the stored one; the put
        // below still runs, so the new method replaces the old entry even when the error is
        // returned.
        if (parent != null && !TypeInfoEquivalence.isEquivalent(parent.getReturnType(), method.getReturnType())) {
            result = VoidResult.error(I18nSupport.getLabel("method.types.clash", method.getReturnType(),
                    parent.getReturnType(), method.getDefiningType()));
        }

        methods.put(SIGNATURE_WRAPPER.wrap(method.getSignature()), method);

        return result;
    }

    public void seed(MethodTable seedMethods) {
        assert !resolved : "can't seed methods after method table is resolved";

        // Copies each method of the seed table; a duplicate signature makes throwIfError raise
        // instead of returning, and methods copied before it stay in the table.
        for (MethodInfo method : seedMethods.all()) {
            addNoDuplicatesAllowed(method).throwIfError();
        }
    }

    public MethodTable resolve() {
        resolved = true;
        return this;
    }

    public boolean isResolved() {
        return resolved;
    }

    @Override
    public Collection<MethodInfo> all() {
        return methods.values();
    }

    @Override
    public Collection<MethodInfo> constructors() {
        // Guava's filter gives a live view over the map values, so later adds or removes show
        // through it.
        return Collections2.filter(methods.values(), CONSTRUCTORS_ONLY);
    }

    @Override
    public Collection<MethodInfo> statics() {
        return Collections2.filter(methods.values(), STATICS_ONLY);
    }

    @Override
    public Collection<MethodInfo> instance() {
        // Instance methods are every method matching neither the constructor nor the static
        // predicate.
        return Collections2.filter(methods.values(),
                Predicates.not(Predicates.or(CONSTRUCTORS_ONLY, STATICS_ONLY)));
    }

    /**
     * The methods parameter shadows the field, so only the filtered view passed in is scanned;
     * currentBest starts as none, which is returned when nothing matches.
     */
    private Result<MethodInfo> getApproximate(Version applicableVersion, Collection<MethodInfo> methods, Signature signature) {
        Result<MethodInfo> currentBest = Result.none();
        int[] currentBestDistance = null;

        for (MethodInfo method : methods) {
            // Candidates need the same parameter count and a name equal ignoring case; others are
            // skipped before any distance work.
            if (signature.getParameterTypes().size() != method.getParameterTypes().size()
                    || !signature.getName().equalsIgnoreCase(method.getName())) {
                continue;
            }

            int[] candidateDistance = Distance.get().getDistance(applicableVersion,
                    signature.getParameterTypes(), method.getParameterTypes());

            // A null distance means the argument types cannot reach this method's parameters, so
            // it is not a candidate.
            if (candidateDistance == null) {
                continue;
            }

            final int distanceDiff = Distance.get().isCloser(candidateDistance, currentBestDistance);

            // A negative result means the candidate is strictly closer. Example: A is found first
            // and becomes best; B at an equal distance turns the result into the ambiguity error
            // while A's distance stays the bar; C, closer than that bar, then becomes the result.
            if (distanceDiff < 0) {
                currentBest = Result.of(method);
                currentBestDistance = candidateDistance;
            } else if (distanceDiff == 0) {
                // A tie with the current best records the ambiguity error. A later, closer
                // candidate may still replace it.
                currentBest = Result.error(I18nSupport.getLabel("ambiguous.method.signature", signature));
            }
        }

        // Either none when nothing matched, the single closest method, or the ambiguity error when
        // the best distance found was shared.
        return currentBest;

    }
}
