/*
 * Lists the kinds of declaration a modifier or annotation can be placed on. Each constant resolves
 * its plural label through I18nSupport once, when the enum is initialised, and toString returns it
 * so error messages can embed the constant directly.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.services.I18nSupport;

import com.google.common.collect.Sets;

import java.util.Set;

public enum Element {
    FIELD("field.plural"),
    PROPERTY("property.plural"),
    LOCAL("local.plural"),
    PARAMETER("parameter.plural"),
    METHOD("method.plural"),
    CONSTRUCTOR("constructor.plural"),

    CLASS("class.plural"),
    INTERFACE("interface.plural"),
    ENUM("enum.plural"),
    TRIGGER("trigger.plural");

    /**
     * The four kinds that declare a type; isType checks membership here.
     */
    private static final Set<Element> IS_TYPE = Sets.immutableEnumSet(CLASS, INTERFACE, ENUM, TRIGGER);

    private final String name;

    Element(String label) {
        this.name = I18nSupport.getLabel(label);
    }

    @Override
    public String toString() {
        return name;
    }

    public boolean isType() {
        return IS_TYPE.contains(this);
    }
}
