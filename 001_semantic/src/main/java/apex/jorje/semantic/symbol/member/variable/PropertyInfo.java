package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.member.PropertyDescriptor;

/**
 * A property: a field read and written through its accessor methods.
 */
public interface PropertyInfo extends FieldInfo {
    /**
     * The property declaration this member was built from.
     */
    PropertyDescriptor getProperty();
}
