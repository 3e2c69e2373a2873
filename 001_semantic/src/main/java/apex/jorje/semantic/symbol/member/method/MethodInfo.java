/*
 * Describes a method as a type member: its identifier, parameters and return type, lookup and emit
 * signatures, invocation type, generated kind, and the bytecode method builder and result. The
 * canonical name and method interface have setters, so both can change after the object is built.
 * MethodNameMangler reads getGenerated, isConstructor and getSignature to decide whether and how
 * to mangle a name.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.ProfilingType;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.validators.BuiltInMethodValidator;
import apex.jorje.semantic.bcl.validators.JavaSfdcOnlyAnnotation;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.List;

public interface MethodInfo extends Member {
    Identifier getIdentifier();

    List<TypeInfo> getParameterTypes();

    TypeInfo getReturnType();

    Signature getSignature();

    Signature getEmitSignature();

    InvocationType getInvocationType();

    JavaSfdcOnlyAnnotation getJavaSfdcOnlyAnnotation();

    List<Parameter> getParameters();

    boolean isConstructor();

    boolean isPropertyAccessor();

    boolean isTriggerInvoke();

    boolean isStaticInitialization();

    String getCanonicalName();

    /**
     * Mutable, unlike the other accessors here, so the value can differ between reads.
     */
    void setCanonicalName(String canonicalName);

    MethodInfo getMethodInterface();

    void setMethodInterface(MethodInfo methodInterface);

    Generated getGenerated();

    boolean hasReturnValue();

    AsmMethod.Builder getAsmMethodBuilder();

    AsmMethod getAsmMethod();

    String getMangledName();

    String getMangledCanonicalName();

    ProfilingType getProfilingType();

    boolean isDuckTyped();

    List<BuiltInMethodValidator> getValidators();

    boolean needsReturnTypeConversion();
}
