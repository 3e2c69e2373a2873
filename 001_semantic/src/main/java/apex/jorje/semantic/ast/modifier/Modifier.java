/*
 * Represents a keyword modifier whose type is fixed at construction, so it needs no resolve step.
 * It has no children and nothing to validate. Its only output comes from emit, which writes the
 * modifier as a bytecode annotation marked true.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

public class Modifier extends ModifierOrAnnotation {

    private final Loc loc;
    /**
     * Kept alongside setType so the value is available with its narrower ModifierTypeInfo type.
     */
    private final ModifierTypeInfo type;

    public Modifier(Loc loc, ModifierTypeInfo type) {
        this.loc = loc;
        this.type = type;
        setType(type);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
    }

    @Override
    public void emit(Emitter emitter) {
        if (type.isByteCodeVisible()) {
            // Uses the same annotation visitor as Annotation.emit; the extra entries below follow
            // the typeName@property form used by AnnotationParameter.emit.
            emitter.getAnnotationVisitor().get().getAnnotationVisitor().visit(getType().getByteCodeName(), true);
            // testMethod also carries explicit false values for onInstall and seeAllData
            if (type == ModifierTypeInfos.TEST_METHOD) {
                emitter.getAnnotationVisitor().get().getAnnotationVisitor().visit("testMethod@onInstall", false);
                emitter.getAnnotationVisitor().get().getAnnotationVisitor().visit("testMethod@seeAllData", false);
            }
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    public ModifierTypeInfo getModifierType() {
        return type;
    }

    @Override
    public AnnotationParameter getParameter(String name) {
        // Modifiers carry no parameters, so every name yields null.
        return null;
    }

    @Override
    public TypeInfo getDefiningType() {
        throw new UnsupportedOperationException();
    }
}
