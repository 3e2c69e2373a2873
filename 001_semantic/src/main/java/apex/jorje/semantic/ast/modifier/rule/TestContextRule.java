/*
 * Validates test annotations: a test method must take no parameters, and a test class must not be
 * an exception type. Problems are added to the context as node errors rather than thrown, while a
 * field context is an impossible path and throws.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.common.ExceptionTypeInfoUtil;
import apex.jorje.services.I18nSupport;

public class TestContextRule implements AnnotationContextRule {
    private static final TestContextRule INSTANCE = new TestContextRule();

    private TestContextRule() {
    }

    public static TestContextRule get() {
        return INSTANCE;
    }

    @Override
    public void validate(MethodContext context) {
        MethodInfo method = context.getMethodInfo();

        if (!method.getParameters().isEmpty()) {
            context.addNodeError(I18nSupport.getLabel("test.method.cannot.have.params"));
        }
    }

    @Override
    public void validate(FieldContext context) {
        throw new UnexpectedCodePathException();
    }

    @Override
    public void validate(TypeContext context) {
        // Whether the type counts as an exception is decided with the context's version, which is
        // passed along with the defining type.
        if (ExceptionTypeInfoUtil.isException(context.getVersion(), context.getDefiningType())) {
            context.addNodeError(I18nSupport.getLabel("test.class.must.not.be.exception"));
        }
    }
}
