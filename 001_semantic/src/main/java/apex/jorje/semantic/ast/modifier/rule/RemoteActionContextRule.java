/*
 * Checks methods that carry the remote-action annotation. validate(MethodContext) passes the
 * context, that annotation and a type visitor to AnnotationRuleUtil. The visitor answers TRUE for
 * standard types, SObject types, most scalar types, and maps or collections whose type arguments
 * the same visitor also checks. Other type kinds fall to FALSE. One shared instance is reached
 * through get(). Field contexts return with no checks, and type contexts throw.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

public class RemoteActionContextRule implements AnnotationContextRule {
    private static final RemoteActionContextRule INSTANCE = new RemoteActionContextRule();

    /**
     * The visitor keeps no state, so one static instance serves every call. Any type kind without
     * an override here reaches _default and is rejected.
     */
    private static final TypeInfoVisitor<Boolean> PARAMETER_TYPE_VISITOR = new TypeInfoVisitor.Default<Boolean>() {
        @Override
        protected Boolean _default(TypeInfo type) {
            return Boolean.FALSE;
        }

        @Override
        public Boolean visit(StandardTypeInfo type) {
            // system types and user defined types are OK
            return Boolean.TRUE;
        }

        @Override
        public Boolean visit(ScalarTypeInfo type) {
            // Only the APEX_OBJECT, VOID and CURRENCY basic types fail; every other basic type,
            // for example a string, reaches default and passes.
            switch (type.getBasicType()) {
                case APEX_OBJECT:
                case VOID:
                case CURRENCY:
                    return Boolean.FALSE;
                default:
                    // Base types and other apex types are allowed.
                    return Boolean.TRUE;
            }
        }

        @Override
        public Boolean visit(GenericTypeInfo type) {
            // collections and maps need to be allowed...but their generics need further examination
            return Boolean.valueOf(CollectionTypeInfoUtil.isMapOrCollection(type) && type.acceptArguments(this));
        }

        @Override
        public Boolean visit(InternalTypeInfo type) {
            // Internal types are not expected here and throw instead of answering.
            throw new UnsupportedOperationException();
        }

        @Override
        public Boolean visit(SObjectTypeInfo type) {
            // sObjects are completely fine
            return Boolean.TRUE;
        }
    };

    /**
     * Return types are judged by the very same visitor object as parameters.
     */
    private static final TypeInfoVisitor<Boolean> RETURN_TYPE_VISITOR = PARAMETER_TYPE_VISITOR;

    private RemoteActionContextRule() {
    }

    public static RemoteActionContextRule get() {
        return INSTANCE;
    }

    @Override
    public void validate(MethodContext context) {
        AnnotationRuleUtil.validate(context, AnnotationTypeInfos.REMOTE_ACTION, PARAMETER_TYPE_VISITOR, RETURN_TYPE_VISITOR);
    }

    /**
     * Fields get no remote-action checks; the call adds no errors.
     */
    @Override
    public void validate(FieldContext context) {
    }

    @Override
    public void validate(TypeContext context) {
        // A type context reaching this rule is treated as an impossible path.
        throw new UnexpectedCodePathException();
    }
}
