/*
 * Keeps static and non-static methods in two separate MethodTableImpl instances, routing each add
 * and seed by the STATIC modifier. Lookups by mode try the half that fits the mode first and fall
 * back to the other, so a static call can still find an instance method and the reverse.
 * Constructors are searched and listed only from the non-static half. resolve() closes both
 * halves, and the open-phase asserts come from the inner tables.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.services.Version;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.Collection;

public class MultipleMethodTable implements MethodTable {

    /**
     * Holds methods lacking the STATIC modifier; constructor and instance lookups and views come
     * from here.
     */
    private final MethodTable nonStaticTable;
    private final MethodTable staticTable;

    public MultipleMethodTable() {
        nonStaticTable = new MethodTableImpl();
        staticTable = new MethodTableImpl();
    }

    public Result<MethodInfo> getApproximate(Version applicableVersion, Signature signature,
            MethodLookupMode mode) {
        switch (mode) {
            case STATICS:
                // The static half is tried first; when it has no result, the non-static half is
                // searched in instance mode.
                Result<MethodInfo> method = staticTable.getApproximate(applicableVersion, signature, MethodLookupMode.STATICS);
                return method.hasResult() ? method
                        : nonStaticTable.getApproximate(applicableVersion, signature, MethodLookupMode.INSTANCE);
            case CONSTRUCTORS:
                return nonStaticTable.getApproximate(applicableVersion, signature, MethodLookupMode.CONSTRUCTORS);
            case INSTANCE:
                // Mirror of the static case: instance methods win, and statics are searched only
                // when no instance result exists.
                method = nonStaticTable.getApproximate(applicableVersion, signature, MethodLookupMode.INSTANCE);
                return method.hasResult() ? method
                        : staticTable.getApproximate(applicableVersion, signature, MethodLookupMode.STATICS);
            default:
                throw new UnexpectedCodePathException("unexpected mode: " + mode);
        }
    }

    public MethodInfo get(Signature signature) {
        // A non-static entry shadows a static one with an equal signature.
        MethodInfo method = nonStaticTable.get(signature);
        return method == null ? staticTable.get(signature) : method;
    }

    public MethodInfo remove(Signature signature) {
        // Removes from at most one half: if the non-static half held the signature, a static entry
        // with the same signature stays.
        MethodInfo method = nonStaticTable.remove(signature);
        return method == null ? staticTable.remove(signature) : method;
    }

    public Result<Void> addNoDuplicatesAllowed(MethodInfo method) {
        // Duplicate checks look only inside the chosen half, so one signature can be stored once
        // as static and once as non-static.
        if (method.getModifiers().has(ModifierTypeInfos.STATIC)) {
            return staticTable.addNoDuplicatesAllowed(method);
        }

        return nonStaticTable.addNoDuplicatesAllowed(method);
    }

    public Result<Void> addDuplicatesAllowed(MethodInfo method) {
        if (method.getModifiers().has(ModifierTypeInfos.STATIC)) {
            return staticTable.addDuplicatesAllowed(method);
        }

        return nonStaticTable.addDuplicatesAllowed(method);
    }

    public void seed(MethodTable seedMethods) {
        // Splits the seed by modifier so each method reaches the half addNoDuplicatesAllowed would
        // pick; a duplicate throws.
        for (MethodInfo method : seedMethods.all()) {
            if (method.getModifiers().has(ModifierTypeInfos.STATIC)) {
                staticTable.addNoDuplicatesAllowed(method).throwIfError();
            } else {
                nonStaticTable.addNoDuplicatesAllowed(method).throwIfError();
            }
        }
    }

    public MethodTable resolve() {
        staticTable.resolve();
        nonStaticTable.resolve();
        return this;
    }

    public boolean isResolved() {
        // Reports resolved once either half is; after resolve() both are.
        return staticTable.isResolved() || nonStaticTable.isResolved();
    }

    @Override
    public Collection<MethodInfo> all() {
        // Returns a new list, statics first then non-statics; changes to the tables after the call
        // do not show in it.
        return Lists.newArrayList(Iterables.concat(staticTable.all(), nonStaticTable.all()));
    }

    @Override
    public Collection<MethodInfo> constructors() {
        return nonStaticTable.constructors();
    }

    @Override
    public Collection<MethodInfo> statics() {
        // Lists only static-half entries that also pass the statics filter.
        return staticTable.statics();
    }

    @Override
    public Collection<MethodInfo> instance() {
        return nonStaticTable.instance();
    }
}
