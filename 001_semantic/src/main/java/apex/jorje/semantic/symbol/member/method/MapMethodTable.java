/*
 * Method table for one map type that records the map's key and value types. On approximate lookup
 * of a two-argument put, it replaces a Decimal-equivalent argument with Double when the matching
 * map type is Double. Every other operation, including exact get, delegates unchanged to an inner
 * MethodTableImpl.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.services.Version;

import java.util.Collection;

public class MapMethodTable implements MethodTable {
    /**
     * Both are taken from the map type at construction and are read only by the put rewriting in
     * getApproximate.
     */
    private final TypeInfo keyType;
    private final TypeInfo valueType;

    private final MethodTable methods;

    public MapMethodTable(TypeInfo mapType) {
        this.keyType = CollectionTypeInfoUtil.getKeyType(mapType);
        this.valueType = CollectionTypeInfoUtil.getValueType(mapType);
        this.methods = new MethodTableImpl();
    }

    @Override
    public Result<MethodInfo> getApproximate(Version applicableVersion, Signature signature, MethodLookupMode mode) {
        Signature newSignature = signature;
        // The name match ignores case. Example: for a Map with Double keys, put(Decimal, String)
        // is looked up as put(Double, String); for a Map with Double values, put(Integer, Decimal)
        // becomes put(Integer, Double). Any other name or number of arguments is looked up as
        // given.
        if (signature.getName().equalsIgnoreCase("put") && signature.getParameterTypes().size() == 2) {
            TypeInfo newPutKeyType = ((keyType.equals(TypeInfos.DOUBLE) && TypeInfoEquivalence.isEquivalent(TypeInfos.DECIMAL, signature.getParameterTypes().get(0))) ? TypeInfos.DOUBLE : signature.getParameterTypes().get(0));
            TypeInfo newPutValueType = ((valueType.equals(TypeInfos.DOUBLE) && TypeInfoEquivalence.isEquivalent(TypeInfos.DECIMAL, signature.getParameterTypes().get(1))) ? TypeInfos.DOUBLE : signature.getParameterTypes().get(1));
            // The rebuilt signature keeps the original name and return type.
            newSignature = SignatureFactory.create(signature.getName(), signature.getReturnType(), newPutKeyType, newPutValueType);
        }
        return methods.getApproximate(applicableVersion, newSignature, mode);
    }

    @Override
    public MethodInfo get(Signature signature) {
        // Exact lookup skips the put rewriting, so put(Decimal, ...) is found here only if it was
        // stored that way.
        return methods.get(signature);
    }

    @Override
    public MethodInfo remove(Signature signature) {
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
        // Returns this wrapper so the put rewriting stays in effect on the resolved table.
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
}
