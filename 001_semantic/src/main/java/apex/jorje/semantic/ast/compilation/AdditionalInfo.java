/*
 * Writes a type's inner-class entries and its property annotation into the class file being built
 * for the type on top of the emitter's type stack. A Builder gathers the defining type, the inner
 * types and the properties; both lists are empty unless set. emit() then records each valid inner
 * type as a static inner class of the defining type. When there are properties, it also writes one
 * runtime-visible annotation whose value array holds each property's encoded info in name order.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.member.PropertyInfo;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;

import java.util.List;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;

/**
 * What a type's class file records beyond its members, emitted last: its inner types (as inner
 * classes) and the encoded descriptions of its properties, sorted by name. The inner types and
 * properties are walked and checked by the type that owns them, so there is nothing to walk or
 * check here.
 */
public class AdditionalInfo implements AstNode {
    /**
     * Descriptor of the class annotation holding the encoded properties.
     */
    static final String PROPERTIES = "Lapex/Properties;";

    private final TypeInfo definingType;
    private final List<Compilation> innerTypes;
    private final List<Property> properties;

    private AdditionalInfo(Builder builder) {
        this.definingType = builder.definingType;
        this.innerTypes = builder.innerTypes;
        this.properties = builder.properties;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
    }

    @Override
    public void emit(Emitter emitter) {
        // Precondition: the defining type's class must be on top of the type stack, because the
        // entries are written into that class writer.
        ClassWriter writer = emitter.getTypeStack().peek().getClassWriter();
        for (Compilation innerType : innerTypes) {
            // Inner types that are Compilation.INVALID get no entry.
            if (innerType == Compilation.INVALID) {
                continue;
            }
            TypeInfo type = innerType.getDefiningType();
            // The inner name is the part after the last dot, so Outer.Inner gives Inner. With no
            // dot, lastIndexOf returns -1 and the whole name is used.
            String name = type.getApexName();
            // The flags are the type's Java modifiers with ACC_SUPER removed and ACC_STATIC always
            // added.
            writer.visitInnerClass(type.getByteCodeName(), definingType.getByteCodeName(),
                    name.substring(name.lastIndexOf('.') + 1),
                    (type.getModifiers().getJavaModifiers() & ~Opcodes.ACC_SUPER) | Opcodes.ACC_STATIC);
        }

        if (!properties.isEmpty()) {
            List<PropertyInfo> infos = Lists.newArrayList();
            for (Property property : properties) {
                infos.add(property.getInfo());
            }
            AnnotationVisitor annotation = writer.visitAnnotation(PROPERTIES, true);
            AnnotationVisitor values = annotation.visitArray("value");
            // This sorts a copy, so the annotation's order depends on property names alone and the
            // properties list itself is left untouched.
            for (PropertyInfo info : Ordering.from(PropertyInfo.NAME_COMPARATOR).sortedCopy(infos)) {
                // Array elements are visited with a null name.
                values.visit(null, info.encode());
            }
            // The array visitor is ended before the annotation that holds it.
            values.visitEnd();
            annotation.visitEnd();
        }
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    @Override
    public Loc getLoc() {
        return Loc._SyntheticLoc();
    }

    public static class Builder {
        private TypeInfo definingType;
        /**
         * The defaults are empty lists, so a list that is never set writes nothing.
         */
        private List<Compilation> innerTypes = ImmutableList.of();
        private List<Property> properties = ImmutableList.of();

        private Builder() {
        }

        public Builder setDefiningType(TypeInfo definingType) {
            this.definingType = definingType;
            return this;
        }

        public Builder setInnerTypes(List<Compilation> innerTypes) {
            this.innerTypes = innerTypes;
            return this;
        }

        public Builder setProperties(List<Property> properties) {
            this.properties = properties;
            return this;
        }

        public AdditionalInfo build() {
            assert definingType != null : "no defining type";
            return new AdditionalInfo(this);
        }
    }
}
