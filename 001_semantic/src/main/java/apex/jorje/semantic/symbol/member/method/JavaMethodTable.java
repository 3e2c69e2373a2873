/*
 * A method table that stores entries in an inner MethodTableImpl but rewrites lookup signatures so
 * that any list, set or map parameter type is replaced by a reified Java object collection type.
 * Only getApproximate and get rewrite the signature. remove and both add methods pass their
 * argument through unchanged, so entries stay keyed by their declared parameter types. resolve
 * returns this wrapper rather than the inner table, so later lookups keep going through the
 * rewriting.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.symbol.type.ReifiedTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.Version;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;

import java.util.Collection;

public class JavaMethodTable implements MethodTable {
    /**
     * Holds every entry; all operations delegate here.
     */
    private final MethodTableImpl methods = new MethodTableImpl();

    @Override
    public Result<MethodInfo> getApproximate(Version applicableVersion, Signature signature, MethodLookupMode mode) {
        // The lookup signature is normalized first, so a call passing, say, a List of Account can
        // match a method declared with OBJECT_LIST.
        return methods.getApproximate(applicableVersion, normalizeForJavaParameterTypes(signature), mode);
    }

    @Override
    public MethodInfo get(Signature signature) {
        return methods.get(normalizeForJavaParameterTypes(signature));
    }

    @Override
    public MethodInfo remove(Signature signature) {
        // Unlike get, remove uses the signature exactly as given, with no collection
        // normalization.
        return methods.remove(signature);
    }

    @Override
    public Result<Void> addNoDuplicatesAllowed(MethodInfo method) {
        return methods.addNoDuplicatesAllowed(method);
    }

    @Override
    public Result<Void> addDuplicatesAllowed(MethodInfo method) {
        return methods.addDuplicatesAllowed(method);
    }

    @Override
    public void seed(MethodTable seedMethods) {
        methods.seed(seedMethods);
    }

    @Override
    public MethodTable resolve() {
        // Returns this rather than the inner table, so callers of the resolved table still go
        // through signature normalization.
        methods.resolve();
        return this;
    }

    @Override
    public boolean isResolved() {
        return methods.isResolved();
    }

    @Override
    public Collection<MethodInfo> all() {
        return methods.all();
    }

    @Override
    public Collection<MethodInfo> constructors() {
        return methods.constructors();
    }

    @Override
    public Collection<MethodInfo> statics() {
        return methods.statics();
    }

    @Override
    public Collection<MethodInfo> instance() {
        return methods.instance();
    }

    // Maps generic list, set and map parameter types to their reified java object equivalents
    private Signature normalizeForJavaParameterTypes(final Signature signature) {
        // Keeps the name and return type and rewrites only the parameter types. Example: a
        // parameter whose basic type is LIST becomes OBJECT_LIST whatever its element type, a MAP
        // becomes STRING_TO_OBJECT_MAP, and an Integer parameter is left as is.
        return SignatureFactory.create(signature.getName(), signature.getReturnType(),
                FluentIterable.from(signature.getParameterTypes())
                    .transform(new Function<TypeInfo, TypeInfo>() {
                                @Override
                                public TypeInfo apply(TypeInfo type) {
                                    switch (type.getBasicType()) {
                                        case LIST:
                                            return ReifiedTypeInfos.OBJECT_LIST;
                                        case SET:
                                            return ReifiedTypeInfos.OBJECT_SET;
                                        case MAP:
                                            return ReifiedTypeInfos.STRING_TO_OBJECT_MAP;
                                        default:
                                            return type;
                                    }
                                }
                            })
                    .toList());
    }
}
