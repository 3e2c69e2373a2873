/*
 * Common view of a named member of a type: its name, defining type, kind, modifiers and source
 * location, with MemberVisitor used for kind-specific handling.
 */
package apex.jorje.semantic.symbol.member;

import apex.jorje.semantic.ast.Locatable;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.symbol.type.TypeInfo;

public interface Member extends Locatable {
    String getName();

    /**
     * The {@link TypeInfo} that defined this member.
     */
    TypeInfo getDefiningType();

    Type getMemberType();

    ModifierGroup getModifiers();

    <T> T accept(MemberVisitor<T> visitor);

    /**
     * Member kinds, each with a capitalized display name for messages; for example, FIELD gives
     * "Field".
     */
    enum Type {
        FIELD("Field"), METHOD("Method"), PROPERTY("Property"), LOCAL("Local"), NONE("None");

        final String nameForMessage;

        Type(String nameForMessage) {
            this.nameForMessage = nameForMessage;
        }

        public String getNameForMessage() {
            return nameForMessage;
        }
    }
}
