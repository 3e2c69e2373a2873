/*
 * Each instance serves one HTTP annotation, which is fixed at construction. validate chooses the
 * parameter check from that annotation and hands it, with the return check, to AnnotationRuleUtil.
 * BODY_TYPE_VISITOR recurses through list elements and map values, and RETURN_TYPE_VISITOR reuses
 * it.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

/**
 * REST methods exchange their parameters and results as request and response bodies: those must
 * be primitives, sObjects, Apex classes, lists of them or maps with String keys. A GET or DELETE
 * request has no body, so its methods take no parameters. Use on a field or type throws.
 */
public class HttpRequestContextRule implements AnnotationContextRule {

    /**
     * Any type kind without its own visit below falls to _default and is rejected.
     */
    private static final TypeInfoVisitor<Boolean> BODY_TYPE_VISITOR = new TypeInfoVisitor.Default<Boolean>() {
        @Override
        protected Boolean _default(TypeInfo type) {
            return Boolean.FALSE;
        }

        @Override
        public Boolean visit(ScalarTypeInfo type) {
            // Primitive scalars pass; Object and void do not.
            return type.getBasicType() != BasicType.APEX_OBJECT && type.getBasicType() != BasicType.VOID;
        }

        @Override
        public Boolean visit(SObjectTypeInfo type) {
            return Boolean.TRUE;
        }

        // Any standard type is accepted here without checking which class it is.
        @Override
        public Boolean visit(StandardTypeInfo type) {
            return Boolean.TRUE;
        }

        // Lists recurse into their element type: List<List<Integer>> checks List<Integer>, then
        // Integer, and passes. A map passes only if its key is equivalent to String and its value
        // passes, so Map<String, Account> passes and Map<Integer, String> fails. Any other
        // generic, such as a set, fails.
        @Override
        public Boolean visit(GenericTypeInfo type) {
            if (CollectionTypeInfoUtil.isList(type)) {
                return CollectionTypeInfoUtil.getElementType(type).accept(this);
            }
            return CollectionTypeInfoUtil.isMap(type)
                    && TypeInfoEquivalence.isEquivalent(CollectionTypeInfoUtil.getKeyType(type), TypeInfos.STRING)
                    && CollectionTypeInfoUtil.getValueType(type).accept(this);
        }
    };

    /**
     * Every type it is applied to is rejected, so no parameter type can pass.
     */
    private static final TypeInfoVisitor<Boolean> NO_PARAMETER_VISITOR = new TypeInfoVisitor.Default<Boolean>() {
        @Override
        protected Boolean _default(TypeInfo type) {
            return Boolean.FALSE;
        }
    };

    private static final TypeInfoVisitor<Boolean> RETURN_TYPE_VISITOR = new TypeInfoVisitor.Default<Boolean>() {
        @Override
        protected Boolean _default(TypeInfo type) {
            // Void needs this separate test because BODY_TYPE_VISITOR rejects the void scalar.
            return type.getBasicType() == BasicType.VOID || type.accept(BODY_TYPE_VISITOR);
        }
    };

    /**
     * This value is compared by identity with the AnnotationTypeInfos constants, so it must be one
     * of those instances.
     */
    private final StandardAnnotationTypeInfo annotation;

    public HttpRequestContextRule(StandardAnnotationTypeInfo annotation) {
        this.annotation = annotation;
    }

    @Override
    public void validate(MethodContext context) {
        // Every annotation other than HTTP_GET and HTTP_DELETE is treated as carrying a body.
        boolean hasBody = annotation != AnnotationTypeInfos.HTTP_GET && annotation != AnnotationTypeInfos.HTTP_DELETE;
        AnnotationRuleUtil.validate(context, annotation, hasBody ? BODY_TYPE_VISITOR : NO_PARAMETER_VISITOR,
                RETURN_TYPE_VISITOR);
    }

    @Override
    public void validate(FieldContext context) {
        throw new UnexpectedCodePathException();
    }

    @Override
    public void validate(TypeContext context) {
        throw new UnexpectedCodePathException();
    }
}
