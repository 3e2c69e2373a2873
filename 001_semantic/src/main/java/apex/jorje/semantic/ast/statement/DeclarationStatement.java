package apex.jorje.semantic.ast.statement;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.symbol.type.TypeInfo;

// Statements that declare something with a type and modifiers.
interface DeclarationStatement {
    /**
     * Implementers return the declared type; getModifiers returns the declared modifiers.
     */
    TypeInfo getType();

    ModifierGroup getModifiers();
}
