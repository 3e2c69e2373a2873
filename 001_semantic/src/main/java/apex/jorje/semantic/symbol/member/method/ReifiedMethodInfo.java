/*
 * Views a generic method with concrete types filled in for one instance of a generic type. Return
 * type, parameters and defining type are the concrete ones and form the lookup signature, while
 * emit signature, asm method and the other code-generation details still come from the generic
 * method. needsReturnTypeConversion is computed once in the constructor and flags when the
 * concrete return type is not equivalent to the generic method's own return type.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.ProfilingType;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.validators.BuiltInMethodValidator;
import apex.jorje.semantic.bcl.validators.JavaSfdcOnlyAnnotation;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.member.MemberVisitor;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;

import java.util.List;

public class ReifiedMethodInfo implements MethodInfo {

    /**
     * The generic method this view is built from; returned as the method interface and used for
     * every code-generation query.
     */
    private final MethodInfo unreifiedMethod;
    /**
     * Used both as the reported defining type and inside the lookup signature.
     */
    private final GenericTypeInfo definingType;

    private final TypeInfo returnType;
    private final List<Parameter> parameters;
    private final Signature signature;

    /**
     * Computed once at construction from the two return types.
     */
    private final boolean needsReturnTypeConversion;

    public ReifiedMethodInfo(MethodInfo unreifiedMethod, TypeInfo returnType,
            List<Parameter> parameters, GenericTypeInfo definingType) {
        this.unreifiedMethod = unreifiedMethod;
        this.returnType = returnType;
        this.parameters = parameters;
        this.definingType = definingType;

        // Parameter types for lookup come from the concrete parameters passed in, not from the
        // generic method.
        this.signature = new Signature(unreifiedMethod.getName(), definingType, returnType, Parameter.toType(parameters));

        // Example: if the generic method returns a type parameter T and the reified return type is
        // String, the two are not equivalent and this is true; a reified return type equivalent to
        // the original gives false.
        this.needsReturnTypeConversion = !TypeInfoEquivalence.isEquivalent(returnType, unreifiedMethod.getReturnType());
    }

    @Override
    public Identifier getIdentifier() {
        return unreifiedMethod.getIdentifier();
    }

    @Override
    public List<TypeInfo> getParameterTypes() {
        return signature.getParameterTypes();
    }

    @Override
    public TypeInfo getReturnType() {
        return returnType;
    }

    @Override
    public Signature getSignature() {
        return signature;
    }

    @Override
    public Signature getEmitSignature() {
        // Emission uses the generic method's signature, not the concrete one above, so emitted
        // code targets the generic method.
        return unreifiedMethod.getEmitSignature();
    }

    @Override
    public InvocationType getInvocationType() {
        return unreifiedMethod.getInvocationType();
    }

    @Override
    public JavaSfdcOnlyAnnotation getJavaSfdcOnlyAnnotation() {
        return unreifiedMethod.getJavaSfdcOnlyAnnotation();
    }

    @Override
    public List<Parameter> getParameters() {
        // The concrete parameters given at construction; getParameterTypes reads their types
        // through the signature.
        return parameters;
    }

    @Override
    public boolean isConstructor() {
        return unreifiedMethod.isConstructor();
    }

    @Override
    public boolean isPropertyAccessor() {
        return unreifiedMethod.isPropertyAccessor();
    }

    @Override
    public boolean isTriggerInvoke() {
        return unreifiedMethod.isTriggerInvoke();
    }

    @Override
    public boolean isStaticInitialization() {
        return unreifiedMethod.isStaticInitialization();
    }

    @Override
    public String getCanonicalName() {
        return unreifiedMethod.getCanonicalName();
    }

    @Override
    public void setCanonicalName(String canonicalName) {
        // Writes through to the generic method, which every reified view of it shares.
        unreifiedMethod.setCanonicalName(canonicalName);
    }

    @Override
    public MethodInfo getMethodInterface() {
        // Returns the generic method itself, so callers reach the method this view was reified
        // from.
        return unreifiedMethod;
    }

    @Override
    public void setMethodInterface(MethodInfo methodInterface) {
        // The method interface is fixed at construction; setting it is not supported and throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public Generated getGenerated() {
        return unreifiedMethod.getGenerated();
    }

    @Override
    public boolean hasReturnValue() {
        return unreifiedMethod.hasReturnValue();
    }

    @Override
    public AsmMethod.Builder getAsmMethodBuilder() {
        // Delegated whole, so the bytecode owner and signature are the generic method's, unlike
        // the concrete defining type reported below.
        return unreifiedMethod.getAsmMethodBuilder();
    }

    @Override
    public AsmMethod getAsmMethod() {
        return unreifiedMethod.getAsmMethod();
    }

    @Override
    public String getMangledName() {
        return unreifiedMethod.getMangledName();
    }

    @Override
    public String getMangledCanonicalName() {
        return unreifiedMethod.getMangledCanonicalName();
    }

    @Override
    public ProfilingType getProfilingType() {
        return unreifiedMethod.getProfilingType();
    }

    @Override
    public boolean isDuckTyped() {
        return unreifiedMethod.isDuckTyped();
    }

    @Override
    public List<BuiltInMethodValidator> getValidators() {
        return unreifiedMethod.getValidators();
    }

    @Override
    public boolean needsReturnTypeConversion() {
        return needsReturnTypeConversion;
    }

    @Override
    public String getName() {
        return unreifiedMethod.getName();
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    @Override
    public Member.Type getMemberType() {
        return unreifiedMethod.getMemberType();
    }

    @Override
    public ModifierGroup getModifiers() {
        return unreifiedMethod.getModifiers();
    }

    @Override
    public <T> T accept(MemberVisitor<T> visitor) {
        // Visitors receive the generic method, not this view, so they see its types rather than
        // the concrete ones.
        return unreifiedMethod.accept(visitor);
    }

    @Override
    public Loc getLoc() {
        return unreifiedMethod.getLoc();
    }

    @Override
    public String toString() {
        return getSignature().toString();
    }

}
