/*
 * Holds one property declaration in public final fields, set once in the constructor with no
 * validation or defaults.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Optional;

import java.util.List;

/**
 * A property with its optional accessors.
 */
public final class PropertyDecl {

    public final List<Modifier> modifiers;
    public final TypeRef type;
    public final Identifier name;
    /**
     * getter and setter are separate Optionals, so the constructor accepts any mix of present and
     * absent accessors.
     */
    public final Optional<PropertyGetter> getter;
    public final Optional<PropertySetter> setter;

    public PropertyDecl(List<Modifier> modifiers,
            TypeRef type,
            Identifier name,
            Optional<PropertyGetter> getter,
            Optional<PropertySetter> setter) {
        this.modifiers = modifiers;
        this.type = type;
        this.name = name;
        this.getter = getter;
        this.setter = setter;
    }
}
