package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

/**
 * Future methods run later in their own transaction, so they take only primitive values and
 * collections of them (no sObjects or objects, whose state could change meanwhile) and return
 * nothing. Use on a field or type throws.
 */
public class FutureContextRule implements AnnotationContextRule {
    private static final FutureContextRule INSTANCE = new FutureContextRule();

    /**
     * Primitive scalars, and lists, sets and maps whose type arguments are such, at any depth.
     */
    private static final TypeInfoVisitor<Boolean> PARAMETER_TYPE_VISITOR = new TypeInfoVisitor.Default<Boolean>() {
        // Every kind of type not handled below is refused.
        @Override
        protected Boolean _default(TypeInfo type) {
            return Boolean.FALSE;
        }

        @Override
        public Boolean visit(ScalarTypeInfo type) {
            // Object, void and SObject scalars are refused. Every other basic type counts as
            // primitive.
            switch (type.getBasicType()) {
                case APEX_OBJECT:
                case VOID:
                case SOBJECT:
                    return Boolean.FALSE;
                default:
                    return Boolean.TRUE;
            }
        }

        @Override
        public Boolean visit(GenericTypeInfo type) {
            // Only maps and collections qualify. Their type arguments are checked with this same
            // visitor, so nesting is allowed to any depth, but one bad argument anywhere refuses
            // the whole type.
            return CollectionTypeInfoUtil.isMapOrCollection(type) && type.acceptArguments(this);
        }
    };

    /**
     * Every return type is tested only for being void, so any value-returning future method fails.
     */
    private static final TypeInfoVisitor<Boolean> RETURN_TYPE_VISITOR = new TypeInfoVisitor.Default<Boolean>() {
        @Override
        protected Boolean _default(TypeInfo type) {
            return type.getBasicType() == BasicType.VOID;
        }
    };

    private FutureContextRule() {
    }

    public static FutureContextRule get() {
        return INSTANCE;
    }

    @Override
    public void validate(MethodContext context) {
        // Parameters and the return type are checked by separate visitors.
        AnnotationRuleUtil.validate(context, AnnotationTypeInfos.FUTURE, PARAMETER_TYPE_VISITOR, RETURN_TYPE_VISITOR);
    }

    @Override
    public void validate(FieldContext context) {
        // Future applies only to methods, so this path is not expected to be reached.
        throw new UnexpectedCodePathException();
    }

    @Override
    public void validate(TypeContext context) {
        throw new UnexpectedCodePathException();
    }
}
