package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

/**
 * Invocable methods are called in bulk by processes and flows: they take at most one parameter,
 * a list of the requests (primitives, sObjects, Apex classes, or lists of those), and return
 * nothing or a list of the same kinds. Invocable variables hold a primitive, an sObject or a list
 * of either. Use on a type throws.
 */
public class InvocableContextRule implements AnnotationContextRule {
    private static final InvocableContextRule INSTANCE = new InvocableContextRule();

    /**
     * A single value: a primitive or an sObject, or also an Apex class when userTypes is set.
     */
    private static TypeInfoVisitor<Boolean> value(final boolean userTypes) {
        // Object and void scalars, and every kind not handled below, are refused.
        return new TypeInfoVisitor.Default<Boolean>() {
            @Override
            protected Boolean _default(TypeInfo type) {
                return Boolean.FALSE;
            }

            @Override
            public Boolean visit(ScalarTypeInfo type) {
                return type.getBasicType() != BasicType.APEX_OBJECT && type.getBasicType() != BasicType.VOID;
            }

            @Override
            public Boolean visit(SObjectTypeInfo type) {
                return Boolean.TRUE;
            }

            @Override
            public Boolean visit(StandardTypeInfo type) {
                // Apex classes pass only when userTypes is set: for method parameters and returns,
                // but not for variables.
                return userTypes;
            }
        };
    }

    /**
     * A list whose elements pass the given visitor.
     */
    private static TypeInfoVisitor<Boolean> listOf(final TypeInfoVisitor<Boolean> element) {
        return new TypeInfoVisitor.Default<Boolean>() {
            @Override
            protected Boolean _default(TypeInfo type) {
                return Boolean.FALSE;
            }

            @Override
            public Boolean visit(GenericTypeInfo type) {
                // Only lists qualify; sets and maps fail.
                return CollectionTypeInfoUtil.isList(type) && CollectionTypeInfoUtil.getElementType(type).accept(element);
            }
        };
    }

    /**
     * A value, or a list of values.
     */
    private static TypeInfoVisitor<Boolean> valueOrList(final boolean userTypes) {
        final TypeInfoVisitor<Boolean> value = value(userTypes);
        final TypeInfoVisitor<Boolean> list = listOf(value);
        return new TypeInfoVisitor.Default<Boolean>() {
            @Override
            protected Boolean _default(TypeInfo type) {
                // A type passes if it is a single value or a list of values. For example,
                // Set<String> fails both tests.
                return type.accept(value) || type.accept(list);
            }
        };
    }

    /**
     * The outer list holds the requests. Each request is a value or a list of values, so
     * List<String> and List<List<String>> pass, while a bare String and List<List<List<String>>>
     * fail.
     */
    private static final TypeInfoVisitor<Boolean> PARAMETER_TYPE_VISITOR = listOf(valueOrList(true));

    private static final TypeInfoVisitor<Boolean> RETURN_TYPE_VISITOR = new TypeInfoVisitor.Default<Boolean>() {
        @Override
        protected Boolean _default(TypeInfo type) {
            // The return is void or has the same shape as the parameter.
            return type.getBasicType() == BasicType.VOID || type.accept(PARAMETER_TYPE_VISITOR);
        }
    };

    /**
     * This is one level only: a primitive, an sObject or a list of either, with no Apex classes.
     */
    private static final TypeInfoVisitor<Boolean> VARIABLE_TYPE_VISITOR = valueOrList(false);

    private InvocableContextRule() {
    }

    public static InvocableContextRule get() {
        return INSTANCE;
    }

    @Override
    public void validate(MethodContext context) {
        // Zero parameters are allowed. Too many parameters is reported, but the types are still
        // checked below, so one method can get both errors.
        if (context.getMethodInfo().getParameters().size() > 1) {
            context.addNodeError(I18nSupport.getLabel("invocable.method.single.param", AnnotationTypeInfos.INVOCABLE_METHOD));
        }
        AnnotationRuleUtil.validate(context, AnnotationTypeInfos.INVOCABLE_METHOD, PARAMETER_TYPE_VISITOR, RETURN_TYPE_VISITOR);
    }

    @Override
    public void validate(FieldContext context) {
        // Fields are checked under InvocableVariable, not InvocableMethod.
        AnnotationRuleUtil.validate(context, AnnotationTypeInfos.INVOCABLE_VARIABLE, VARIABLE_TYPE_VISITOR);
    }

    @Override
    public void validate(TypeContext context) {
        throw new UnexpectedCodePathException();
    }
}
