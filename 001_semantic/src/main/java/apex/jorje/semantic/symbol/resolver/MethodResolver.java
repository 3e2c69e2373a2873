package apex.jorje.semantic.symbol.resolver;

import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.common.iterable.SuperTypeIterable;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodLookupMode;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.Version;

class MethodResolver {
    private final TypeInfo referencingType;

    public MethodResolver(TypeInfo referencingType) {
        this.referencingType = referencingType;
    }

    /**
     * Lookup a method.
     *
     * Resolution order:
     * 1. Constructors are looked up directly on the type.
     *
     * 2. Otherwise...
     *     a. Object or no context: instance methods, then statics
     *     b. Static context: statics, then instance methods
     *     c. Finally the statics of the enclosing type
     *
     */
    public Result<MethodInfo> lookup(IdentifierContext context, TypeInfo type, Signature signature) {
        // The version comes from the referencing code unit, not from the target type, so the same
        // call can resolve differently per caller version.
        Version version = referencingType.getCodeUnitDetails().getVersion();

        // Constructors skip the context ordering and the enclosing-type fallback entirely.
        if (signature.isConstructor()) {
            return type.methods().getApproximate(version, signature, MethodLookupMode.CONSTRUCTORS);
        }

        Result<MethodInfo> result = Result.none();

        switch (context) {
            case OBJECT:
            case NONE:
                result = lookupInstance(version, type, signature);
                if (result.hasResult()) {
                    return result;
                } else {
                    result = lookupStatic(version, type, signature);
                    break;
                }
            case STATIC:
                result = lookupStatic(version, type, signature);
                if (result.hasResult()) {
                    return result;
                } else {
                    result = lookupInstance(version, type, signature);
                    break;
                }
        }

        // Reached only after the second lookup in the context's order; a miss here falls through
        // to the enclosing type.
        if (result.hasResult()) {
            return result;
        }

        // Only statics of the enclosing type are tried, since an inner type has no enclosing
        // instance to call through. A top-level type has no enclosing type and returns the empty
        // result.
        if (type.getEnclosingType() != null) {
            result = lookupStatic(version, type.getEnclosingType(), signature);
            if (result.hasResult()) {
                return result;
            }
        }

        return result;
    }

    private Result<MethodInfo> lookupStatic(Version version, TypeInfo type, Signature signature) {
        // SObject types look only at their own static table and never walk supertypes.
        if (type.getBasicType() == BasicType.SOBJECT) {
            return type.methods().getApproximate(version, signature, MethodLookupMode.STATICS);
        }

        // Walks the type and then each supertype in iteration order, so a static on a nearer type
        // hides one with the same signature on a supertype; the first hit wins.
        for (TypeInfo current : new SuperTypeIterable(type)) {
            Result<MethodInfo> result = current.methods().getApproximate(version, signature, MethodLookupMode.STATICS);
            if (result.hasResult()) {
                return result;
            }
        }

        return Result.none();
    }

    private Result<MethodInfo> lookupInstance(Version version, TypeInfo type, Signature signature) {
        // Instance lookup uses the virtual method table, which is expected to already hold the
        // methods inherited from supertypes. It holds no interface method a type leaves to be
        // implemented (an interface's super-interfaces, an abstract class's interfaces), so the
        // interfaces of the type and of its supertypes come next.
        Result<MethodInfo> result = type.virtualMethods().getApproximate(version, signature, MethodLookupMode.INSTANCE);
        for (TypeInfo current = type; !result.hasResult() && current != null && current.parents().isResolved();
                current = current.parents().superType()) {
            for (TypeInfo base : current.parents().allInterfaces()) {
                result = result.hasResult() ? result : base.methods().getApproximate(version, signature, MethodLookupMode.INSTANCE);
            }
        }
        return result;
    }
}
