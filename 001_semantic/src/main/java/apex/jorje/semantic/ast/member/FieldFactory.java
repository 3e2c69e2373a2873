/*
 * Creates Field nodes from declarations. Trigger units get TriggerFieldInfo builders, and every
 * other unit gets StandardFieldInfo. Enum constants all take the enclosing type as their type and
 * share the caller's modifier group. Variable declarations share one type reference and base
 * modifiers, but each variable gets its own modifier copy and its own initializer. Property
 * backing fields are always standard. The lists are Guava immutable lists in source order.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroupBuilder;
import apex.jorje.semantic.symbol.member.variable.StandardFieldInfo;
import apex.jorje.semantic.symbol.member.variable.TriggerFieldInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;

import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.List;

public class FieldFactory {
    /**
     * Each name becomes a field whose type is the defining type itself. For example, constants RED
     * and BLUE in enum Color yield two Color-typed fields with the same modifiers.
     */
    public static List<Field> createEnumFields(AstNode definingNode, ModifierGroup modifiers, Collection<Identifier> names) {
        TypeInfo definingType = definingNode.getDefiningType();
        ImmutableList.Builder<Field> builder = ImmutableList.builder();
        for (Identifier name : names) {
            Field field;
            switch (definingType.getUnitType()) {
                case TRIGGER:
                    field = new Field(definingNode, TriggerFieldInfo.builder()
                            .setName(name)
                            .setType(definingType)
                            .setModifiers(modifiers)
                            .setDefiningType(definingType));
                    break;
                default:
                    field = new Field(definingNode, StandardFieldInfo.builder()
                            .setName(name)
                            .setType(definingType)
                            .setModifiers(modifiers)
                            .setDefiningType(definingType));
                    break;
            }
            builder.add(field);
        }
        return builder.build();
    }

    public static List<Field> createFields(AstNode definingNode, VariableDecls fields) {
        TypeInfo definingType = definingNode.getDefiningType();
        // Every declared field carries EXPLICIT_STATEMENT_EXECUTED in addition to the modifiers
        // written in source.
        ModifierGroupBuilder modifiersBuilder = ModifierGroup.builder()
                .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
                .addAstModifiers(fields.modifiers);

        // In anonymous units STATIC is removed and re-added, so every field ends up static whether
        // or not the source declared it.
        if (definingType.getUnitType() == UnitType.ANONYMOUS) {
            modifiersBuilder.removeModifiers(ModifierTypeInfos.STATIC);
            modifiersBuilder.addModifiers(ModifierTypeInfos.STATIC);
        }

        ModifierGroup modifiers = modifiersBuilder
                .build();


        TypeRef typeRef = fields.type;

        ImmutableList.Builder<Field> builder = ImmutableList.builder();
        for (VariableDecl variable : fields.decls) {
            // Each variable gets a copy of the shared modifiers, relocated to its own name. For
            // example, "Integer a = 1, b;" yields field a with value 1 and field b with no
            // assignment, both Integer.
            ModifierGroup myModifiers = modifiers.copy().setLoc(variable.name.loc).build();
            Field field;
            switch (definingType.getUnitType()) {
                case TRIGGER:
                    field = new Field(definingNode, TriggerFieldInfo.builder()
                        .setName(variable.name)
                        .setTypeRef(typeRef)
                        .setValue(variable.assignment)
                        .setModifiers(myModifiers)
                        .setDefiningType(definingType));
                    break;
                default:
                    field = new Field(definingNode, StandardFieldInfo.builder()
                            .setName(variable.name)
                            .setTypeRef(typeRef)
                            .setValue(variable.assignment)
                            .setModifiers(myModifiers)
                            .setDefiningType(definingType));
                    break;
            }
            builder.add(field);
        }
        return builder.build();
    }

    /**
     * Backing field for a property. It uses the caller's modifiers as given and has no initial
     * value. Unlike createFields, it does not switch on unit type, so it always uses
     * StandardFieldInfo.
     */
    public static Field createAccessorField(Property definingNode, TypeRef fieldType, ModifierGroup fieldModifiers, Identifier name) {
        return new Field(definingNode, StandardFieldInfo.builder()
                        .setName(name)
                        .setDefiningType(definingNode.getDefiningType())
                        .setTypeRef(fieldType)
                        .setModifiers(fieldModifiers));
    }
}
