package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.services.I18nSupport;

/**
 * Read-only mode is chosen for a whole request, so ReadOnly only applies to the methods a request
 * starts in: web service methods, remote actions, and the execute method of a Schedulable class.
 * Use on a field or type throws.
 */
public class ReadOnlyContextRule implements AnnotationContextRule {
    private static final ReadOnlyContextRule INSTANCE = new ReadOnlyContextRule();

    private ReadOnlyContextRule() {
    }

    public static ReadOnlyContextRule get() {
        return INSTANCE;
    }

    @Override
    public void validate(MethodContext context) {
        MethodInfo method = context.getMethodInfo();
        // The name test ignores case and the defining type must have Schedulable as an ancestor.
        // Any method named execute there qualifies, whatever its parameters.
        boolean entryPoint = method.getModifiers().has(ModifierTypeInfos.WEB_SERVICE)
                || method.getModifiers().has(AnnotationTypeInfos.REMOTE_ACTION)
                || ("execute".equalsIgnoreCase(method.getName())
                        && TypeInfoUtil.isAncestor(context.getDefiningType(), InternalTypeInfos.SYSTEM_SCHEDULABLE));
        if (!entryPoint) {
            // Only an error is recorded; the method is not marked invalid here.
            context.addNodeError(I18nSupport.getLabel("read.only.not.allowed", AnnotationTypeInfos.READ_ONLY));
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
