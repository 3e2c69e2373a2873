/*
 * Represents one field declaration in the semantic tree, holding a FieldInfo builder until resolve
 * turns it into a FieldInfo using a SymbolResolver. resolve must run exactly once (the asserts
 * enforce this), and it must run before validate, emit or getFieldInfo, which all read fieldInfo.
 * traverse tolerates an unresolved field by skipping the modifiers. emit declares the field on the
 * current ASM class writer and then emits the modifiers into that field's visitor.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TypeStack;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.variable.AbstractFieldInfo;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;

import org.objectweb.asm.FieldVisitor;

public class Field implements AstNode {

    private final TypeInfo definingType;
    private final AbstractFieldInfo.Builder<? extends AbstractFieldInfo.Builder, ? extends FieldInfo> builder;
    private final ModifierGroup modifiers;
    private FieldInfo fieldInfo;

    public Field(AstNode definingNode, AbstractFieldInfo.Builder<? extends AbstractFieldInfo.Builder, ? extends FieldInfo> builder) {
        this.definingType = definingNode.getDefiningType();
        this.builder = builder;
        // Taken from the builder at construction, so the modifiers are available before resolve
        // has run.
        modifiers = builder.getModifiers();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        scope.push(this);
        try {
            // Modifiers are traversed only when the visitor asks for children and the field has
            // been resolved; visitEnd is still called either way.
            if (visitor.visit(this, scope) && fieldInfo != null) {
                fieldInfo.getModifiers().traverse(visitor, scope);
            }
            visitor.visitEnd(this, scope);
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);
        try {
            fieldInfo.getModifiers().validate(symbols, scope);
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        TypeStack.TypeContext context = emitter.getTypeStack().peek();

        //triggers do not have statics
        ModifierGroup modifiers = context.getType().getType().getUnitType() == UnitType.TRIGGER ?
                fieldInfo.getModifiers().copy().removeModifiers(ModifierTypeInfos.STATIC).build() :
                fieldInfo.getModifiers();
        // Only a field that is both static and final after the trigger adjustment hands its value
        // to ASM as a constant. Every other field passes null.
        Object constantValue = modifiers.all(ModifierTypeInfos.STATIC, ModifierTypeInfos.FINAL) ? fieldInfo.getValue() : null;
        FieldVisitor fieldVisitor = context.getClassWriter().visitField(
                modifiers.getJavaModifiers(),
                fieldInfo.getByteCodeName(),
                fieldInfo.getEmitType().getTypeSignature(),
                null,
                constantValue);

        // Points annotation output at this field's visitor while the modifiers emit, then clears
        // it so later annotations do not land on this field.
        emitter.getAnnotationVisitor().set(fieldVisitor);
        modifiers.emit(emitter);
        emitter.getAnnotationVisitor().unset();
    }

    public TypeRef getTypeRef() {
        return builder.getTypeRef();
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    @Override
    public Loc getLoc() {
        return builder.getLoc();
    }

    public FieldInfo getFieldInfo() {
        assert fieldInfo != null;
        return fieldInfo;
    }

    /**
     * Builds the FieldInfo using the symbol table; calling this a second time trips the assert.
     */
    public void resolve(SymbolResolver symbols) {
        assert fieldInfo == null;
        fieldInfo = builder.build(symbols);
    }

    public ModifierGroup getModifiers() {
        return modifiers;
    }
}
