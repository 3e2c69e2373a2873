/*
 * Validates test-setup methods: each must return void and take no parameters. The two checks are
 * independent, so a method failing both gets two errors on its node. Field and type contexts are
 * treated as impossible paths and throw.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

public class TestSetupContextRule implements AnnotationContextRule {
    private static final TestSetupContextRule INSTANCE = new TestSetupContextRule();

    private TestSetupContextRule() {
    }

    public static TestSetupContextRule get() {
        return INSTANCE;
    }

    @Override
    public void validate(MethodContext context) {
        MethodInfo method = context.getMethodInfo();

        // The return type is compared by equals with the shared VOID type info, so any other
        // return type, including a list, is reported.
        if (!method.getReturnType().equals(TypeInfos.VOID)) {
            context.addNodeError(I18nSupport.getLabel("test.setup.must.return.void"));
        }
        if (!method.getParameters().isEmpty()) {
            context.addNodeError(I18nSupport.getLabel("test.setup.cannot.have.params"));
        }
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
