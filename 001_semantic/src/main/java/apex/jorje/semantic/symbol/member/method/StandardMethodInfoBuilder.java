package apex.jorje.semantic.symbol.member.method;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.FormalParameter;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.member.ParameterUtil;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.bcl.validators.BuiltInMethodValidator;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.reference.TypeReference;
import apex.jorje.semantic.symbol.type.reference.TypeReferences;

import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.List;

/**
 * Collects a method's parts for StandardMethodInfo. A method declared in source keeps the builder
 * until its return and parameter types are resolved, then builds. The defining type must be set
 * before the parameters, which are made for it. Without a return type the method returns void.
 */
public class StandardMethodInfoBuilder {
    /**
     * Must equal Signature's constructor name, since isConstructor compares against that.
     */
    static final String CONSTRUCTOR_NAME = "<init>";

    /**
     * Package-private fields, because StandardMethodInfo is built straight from the builder.
     */
    TypeInfo definingType;
    Identifier inputName;
    TypeReference returnType = TypeReferences.createResolved(TypeInfos.VOID);
    ModifierGroup modifiers;
    Generated generated;
    Signature emitSignature;
    /**
     * Empty by default, so a method whose parameters are never set takes none.
     */
    List<Parameter> parameters = ImmutableList.of();
    boolean constructor;
    boolean propertyAccessor;
    boolean triggerInvoke;
    boolean duckTyped;
    List<BuiltInMethodValidator> validators = ImmutableList.of();

    /**
     * Package-private, so builders are made only within this package.
     */
    StandardMethodInfoBuilder() {
    }

    public StandardMethodInfoBuilder setDefiningType(TypeInfo definingType) {
        this.definingType = definingType;
        return this;
    }

    public StandardMethodInfoBuilder setName(String name) {
        // The synthetic location marks a name that was not written in source.
        return setName(Identifier._Identifier(Loc._SyntheticLoc(), name));
    }

    /**
     * The name as written in source, kept with its location.
     */
    public StandardMethodInfoBuilder setName(Identifier name) {
        this.inputName = name;
        return this;
    }

    public StandardMethodInfoBuilder setReturnType(TypeInfo returnType) {
        // Already resolved, so the return type needs no later resolution.
        this.returnType = TypeReferences.createResolved(returnType);
        return this;
    }

    /**
     * The return type as declared in source, resolved later. A declaration without one is a
     * constructor.
     */
    public StandardMethodInfoBuilder setReturnType(Optional<TypeRef> returnType) {
        if (returnType instanceof Optional.Some) {
            this.returnType = TypeReferences.createResolvable(((Optional.Some<TypeRef>) returnType).value);
        } else {
            this.returnType = TypeReferences.createResolved(TypeInfos.VOID);
            // A constructor is recorded as returning void, and getName then yields <init>.
            this.constructor = true;
        }
        return this;
    }

    public StandardMethodInfoBuilder setModifiers(ModifierGroup modifiers) {
        this.modifiers = modifiers;
        return this;
    }

    public StandardMethodInfoBuilder setGenerated(Generated generated) {
        this.generated = generated;
        return this;
    }

    /**
     * The signature the method is emitted and called with, when it differs from its Apex one.
     */
    public StandardMethodInfoBuilder setEmitSignature(String name, TypeInfo returnType, TypeInfo... parameterTypes) {
        this.emitSignature = SignatureFactory.create(name, returnType, parameterTypes);
        return this;
    }

    public StandardMethodInfoBuilder setDuckTyped() {
        this.duckTyped = true;
        return this;
    }

    /**
     * Checks run on each call of the method once it resolves (built-in methods only).
     */
    public StandardMethodInfoBuilder setValidators(BuiltInMethodValidator... validators) {
        // Copied, so later changes to the array do not reach the method; a null validator throws
        // NullPointerException.
        this.validators = ImmutableList.copyOf(validators);
        return this;
    }

    /**
     * For methods made without a source declaration, which have no missing return type to mark
     * them as constructors.
     */
    public StandardMethodInfoBuilder setConstructor() {
        this.constructor = true;
        return this;
    }

    public StandardMethodInfoBuilder setTriggerInvoke() {
        this.triggerInvoke = true;
        return this;
    }

    public StandardMethodInfoBuilder setPropertyAccessor() {
        this.propertyAccessor = true;
        return this;
    }

    public StandardMethodInfoBuilder setParameters(Parameter... parameters) {
        // Copied, so later changes to the array do not reach the method; a null parameter throws
        // NullPointerException.
        this.parameters = ImmutableList.copyOf(parameters);
        return this;
    }

    /**
     * Fresh parameters with the same names, types and modifiers, for this method's defining type.
     */
    public StandardMethodInfoBuilder copyParameters(List<Parameter> parameters) {
        // The given parameters are not reused; each copy belongs to this method's defining type.
        this.parameters = ParameterUtil.copy(requireDefiningType(), parameters);
        return this;
    }

    /**
     * Parameters declared in source, whose types are resolved with the method.
     */
    public StandardMethodInfoBuilder setFormalParameters(List<FormalParameter> parameters) {
        this.parameters = ParameterUtil.toParameter(requireDefiningType(), parameters);
        return this;
    }

    /**
     * Unnamed parameters of the given types, which source code cannot refer to.
     */
    public StandardMethodInfoBuilder setHiddenParameterTypes(TypeInfo... parameterTypes) {
        this.parameters = ParameterUtil.toHidden(requireDefiningType(), Arrays.asList(parameterTypes));
        return this;
    }

    /**
     * Parameters of the given types named by position: arg0, arg1...
     */
    public StandardMethodInfoBuilder setNamedParameterTypes(TypeInfo... parameterTypes) {
        return setNamedParameterTypes(Arrays.asList(parameterTypes));
    }

    public StandardMethodInfoBuilder setNamedParameterTypes(List<TypeInfo> parameterTypes) {
        this.parameters = ParameterUtil.toNamed(requireDefiningType(), parameterTypes);
        return this;
    }

    public Loc getLoc() {
        // Throws NullPointerException when no name has been set.
        return inputName.loc;
    }

    /**
     * The method's name: constructors are named &lt;init&gt; whatever name they were declared with.
     */
    public String getName() {
        // The declared name stays available through getInputName.
        return constructor ? CONSTRUCTOR_NAME : inputName.value;
    }

    public Identifier getInputName() {
        return inputName;
    }

    public ModifierGroup getModifiers() {
        return modifiers;
    }

    public List<Parameter> getParameters() {
        return parameters;
    }

    public TypeReference getReturnType() {
        return returnType;
    }

    /**
     * The return type and every parameter type must be resolved by now.
     */
    public StandardMethodInfo build() {
        // These checks run only with assertions enabled; otherwise a missing part reaches
        // StandardMethodInfo unchecked.
        assert definingType != null : "no defining type";
        assert inputName != null : "no name";
        assert modifiers != null : "no modifiers";
        assert generated != null : "no generated";
        return new StandardMethodInfo(this);
    }

    private TypeInfo requireDefiningType() {
        // Parameters are made for the defining type when they are set, so changing the type
        // afterwards does not update them.
        assert definingType != null : "the defining type must be set before the parameters";
        return definingType;
    }
}
