/*
 * Presents an existing method as if it were declared on another type, the caller type. Its
 * signature is rebuilt with that type while keeping the wrapped name, return type and parameter
 * types, and the bytecode builder names the caller type as owner. Almost every other query
 * forwards to the wrapped method, including both setters, so changes made through the proxy land
 * on the shared wrapped instance.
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
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.base.MoreObjects;

import java.util.List;

/**
 * A proxy (decorator) wrapper for method info that replaces a single property -- definingType
 */
public class ProxyMethodInfo implements MethodInfo {

    /**
     * The wrapped method; state changed through the setters lives here and is seen by every proxy
     * of it.
     */
    private final MethodInfo methodInfo;
    /**
     * Reported as the defining type and placed in the rebuilt signature in place of the wrapped
     * method's type.
     */
    private final TypeInfo callerType;
    /**
     * Same name, return type and parameter types as the wrapped method; only the defining type
     * differs, so signature lookups match against the caller type.
     */
    private final Signature signature;
    /**
     * Used when emitting code; the wrapped method's emit signature wins when it has one.
     */
    private final Signature emitSignature;

    public ProxyMethodInfo(TypeInfo callerType, MethodInfo methodInfo) {
        this.callerType = callerType;
        this.methodInfo = methodInfo;

        this.signature = new Signature(methodInfo.getName(), callerType, methodInfo.getReturnType(),
                methodInfo.getParameterTypes());

        // Example: a wrapped method with a null emit signature emits with the rebuilt signature,
        // so the emitted signature carries the caller type.
        this.emitSignature = MoreObjects.firstNonNull(methodInfo.getEmitSignature(), signature);
    }

    @Override
    public Identifier getIdentifier() {
        return methodInfo.getIdentifier();
    }

    @Override
    public List<TypeInfo> getParameterTypes() {
        // Read from the rebuilt signature, which got the wrapped method's parameter types.
        return signature.getParameterTypes();
    }

    @Override
    public TypeInfo getReturnType() {
        return methodInfo.getReturnType();
    }

    @Override
    public Signature getSignature() {
        return signature;
    }

    @Override
    public Signature getEmitSignature() {
        return emitSignature;
    }

    @Override
    public InvocationType getInvocationType() {
        return methodInfo.getInvocationType();
    }

    @Override
    public JavaSfdcOnlyAnnotation getJavaSfdcOnlyAnnotation() {
        return methodInfo.getJavaSfdcOnlyAnnotation();
    }

    @Override
    public List<Parameter> getParameters() {
        return methodInfo.getParameters();
    }

    @Override
    public boolean isConstructor() {
        return methodInfo.isConstructor();
    }

    @Override
    public boolean isPropertyAccessor() {
        return methodInfo.isPropertyAccessor();
    }

    @Override
    public boolean isTriggerInvoke() {
        return methodInfo.isTriggerInvoke();
    }

    @Override
    public boolean isStaticInitialization() {
        return methodInfo.isStaticInitialization();
    }

    @Override
    public String getCanonicalName() {
        return methodInfo.getCanonicalName();
    }

    @Override
    public void setCanonicalName(String canonicalName) {
        // Writes through to the wrapped method, so the new name also shows on it and on any other
        // proxy of it.
        methodInfo.setCanonicalName(canonicalName);
    }

    @Override
    public MethodInfo getMethodInterface() {
        return methodInfo.getMethodInterface();
    }

    @Override
    public void setMethodInterface(MethodInfo methodInterface) {
        methodInfo.setMethodInterface(methodInterface);
    }

    @Override
    public Generated getGenerated() {
        return methodInfo.getGenerated();
    }

    @Override
    public boolean hasReturnValue() {
        return methodInfo.hasReturnValue();
    }

    @Override
    public AsmMethod.Builder getAsmMethodBuilder() {
        // A fresh builder on each call; it records the caller type as defining type, while the
        // function name comes from the wrapped method's mangled canonical name and the signature
        // from emitSignature.
        return AsmMethod.builder()
                .invoke(getInvocationType())
                .setDefiningTypeAsByteCodeMethodName(getDefiningType())
                .setFunction(getMangledCanonicalName())
                .setSignature(emitSignature);
    }

    @Override
    public AsmMethod getAsmMethod() {
        // Built from this proxy's builder, so the result also carries the caller type.
        return getAsmMethodBuilder().build();
    }

    @Override
    public String getMangledName() {
        return methodInfo.getMangledName();
    }

    @Override
    public String getMangledCanonicalName() {
        return methodInfo.getMangledCanonicalName();
    }

    @Override
    public ProfilingType getProfilingType() {
        return methodInfo.getProfilingType();
    }

    @Override
    public boolean isDuckTyped() {
        return methodInfo.isDuckTyped();
    }

    @Override
    public List<BuiltInMethodValidator> getValidators() {
        return methodInfo.getValidators();
    }

    @Override
    public boolean needsReturnTypeConversion() {
        return methodInfo.needsReturnTypeConversion();
    }

    @Override
    public String getName() {
        return methodInfo.getName();
    }

    @Override
    public TypeInfo getDefiningType() {
        // The one value the proxy replaces; everything that reads the defining type through the
        // proxy, including the asm builder, sees the caller type.
        return callerType;
    }

    @Override
    public Member.Type getMemberType() {
        return methodInfo.getMemberType();
    }

    @Override
    public ModifierGroup getModifiers() {
        return methodInfo.getModifiers();
    }

    @Override
    public <T> T accept(MemberVisitor<T> visitor) {
        // The visitor receives the proxy itself, so it sees the caller type as defining type.
        return visitor.visit(this);
    }

    @Override
    public Loc getLoc() {
        return methodInfo.getLoc();
    }

    @Override
    public String toString() {
        // Prints the rebuilt signature, which shows the caller type.
        return getSignature().toString();
    }

}
