/*
 * Contract for a per-type collection of methods. Methods are added with duplicates either rejected
 * or allowed, optionally seeded from another table, and then resolved; after that, callers look
 * methods up by exact or approximate signature, filtered by MethodLookupMode, or read the grouped
 * views. The shared constants supply a resolved empty table and predicates that pick out static
 * methods and constructors.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.Version;

import com.google.common.base.Predicate;

import java.util.Collection;

public interface MethodTable {
    /**
     * Wraps a single MethodTableImpl that is resolved when the interface initializes, so it needs
     * no further resolve call.
     */
    Initializer<MethodTable, TypeInfo> EMPTY = Initializers.ofInstance(new MethodTableImpl().resolve());
    /**
     * A method counts as static only if its modifier group has STATIC; the predicate does not
     * check whether it is a constructor.
     */
    Predicate<MethodInfo> STATICS_ONLY = new Predicate<MethodInfo>() {
        @Override
        public boolean apply(MethodInfo method) {
            return method.getModifiers().has(ModifierTypeInfos.STATIC);
        }
    };
    Predicate<MethodInfo> CONSTRUCTORS_ONLY = new Predicate<MethodInfo>() {
        @Override
        public boolean apply(MethodInfo method) {
            return method.isConstructor();
        }
    };

    /**
     * @param applicableVersion the version which the method results need to be applicable to.
     * @param signature the signature to look up.
     * @param mode which kind of methods to look up.
     */
    Result<MethodInfo> getApproximate(Version applicableVersion, Signature signature, MethodLookupMode mode);
    /**
     * Exact lookup by signature, unlike getApproximate, which takes a version and a lookup mode.
     */
    MethodInfo get(Signature signature);
    MethodInfo remove(Signature signature);

    Result<Void> addNoDuplicatesAllowed(MethodInfo method);
    Result<Void> addDuplicatesAllowed(MethodInfo method);

    void seed(MethodTable seedMethods);

    MethodTable resolve();

    boolean isResolved();

    Collection<MethodInfo> all();

    Collection<MethodInfo> constructors();
    Collection<MethodInfo> statics();
    Collection<MethodInfo> instance();
}
