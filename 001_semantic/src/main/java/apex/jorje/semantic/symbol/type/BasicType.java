/*
 * Lists the basic kinds of types and answers classification questions about them. Constants built
 * with the builder carry an XML type name with an empty namespace. The rest have no XML type, and
 * every constant but TIME keeps Version.MIN as its minimum version. Most predicates test
 * membership in a fixed set of constants, while isColumnType and canBeCastOrInstanceOf also depend
 * on whether an XML type is present.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.services.Version;

import javax.xml.namespace.QName;

public enum BasicType {
    INTEGER(builder().setXmlType(new QName("", "int"))),
    LONG(builder().setXmlType(new QName("", "long"))),
    DOUBLE(builder().setXmlType(new QName("", "double"))),
    DECIMAL(builder().setXmlType(new QName("", "decimal"))),
    BOOLEAN(builder().setXmlType(new QName("", "boolean"))),
    STRING(builder().setXmlType(new QName("", "string"))),
    VOID,
    APEX_OBJECT(builder().setXmlType(new QName("", "any"))),
    EXCEPTION(builder().setXmlType(new QName("", "any"))),
    LIST,
    SET,
    MAP,
    /**
     * TIME is the only constant given a minimum version other than the builder's Version.MIN
     * default.
     */
    TIME(builder().setXmlType(new QName("", "time")).setMinVersion(Version.V154)),
    DATE(builder().setXmlType(new QName("", "date"))),
    DATE_TIME(builder().setXmlType(new QName("", "dateTime"))),
    OBJECT,
    ID(builder().setXmlType(new QName("", "ID"))),
    BLOB(builder().setXmlType(new QName("", "base64Binary"))),
    NULL,
    ANNOTATION,
    SOBJECT(builder().setXmlType(new QName("", "sObject"))),
    JAVA,
    CURRENCY,
    AURA_COMPONENT,
    VF_COMPONENT,
    FLOW_INTERVIEW,
    MODIFIER;

    private final QName xmlType;
    private final Version minVersion;

    /**
     * Constants written without arguments take the builder defaults: a null xmlType and
     * Version.MIN.
     */
    BasicType() {
        this(builder());
    }

    BasicType(Builder builder) {
        minVersion = builder.minVersion;
        xmlType = builder.xmlType;
    }

    /**
     * The builder exists so that we can put additional information in the enum values.
     *
     * @return the builder to use to create the value.
     */
    private static Builder builder() {
        return new Builder();
    }

    public QName getXmlType() {
        return xmlType;
    }

    public boolean isIntegerOrLong() {
        return this == INTEGER || this == LONG;
    }

    public boolean isNumber() {
        return this == INTEGER || this == LONG || this == DOUBLE || this == DECIMAL;
    }

    public boolean isScalarOrVoid() {
        switch (this) {
            case INTEGER:
            case LONG:
            case DOUBLE:
            case DECIMAL:
            case BOOLEAN:
            case STRING:
            case ID:
            case VOID:
            case TIME:
            case DATE:
            case DATE_TIME:
                return true;
            default:
                return false;
        }
    }

    public boolean isApexObject() {
        return this == APEX_OBJECT || this == BasicType.AURA_COMPONENT || this == VF_COMPONENT || this == FLOW_INTERVIEW;
    }

    /**
     * True for the four numeric kinds, DATE, DATE_TIME, TIME, STRING and ID.
     */
    public boolean allowsInequality() {
        return isNumber() || isDateOrTime() || this == STRING || this == BasicType.ID;
    }

    public boolean isDateOrTime() {
        return this == DATE || this == DATE_TIME || this == TIME;
    }

    /**
     * VF_COMPONENT and FLOW_INTERVIEW are not listed here, although isApexObject counts them.
     */
    public boolean isReference() {
        return this == SOBJECT
                || this == JAVA
                || this == LIST
                || this == SET
                || this == MAP
                || this == APEX_OBJECT
                || this == AURA_COMPONENT
                || this == EXCEPTION
                || this == OBJECT;
    }

    /**
     * Any constant with an XML type except SOBJECT, so APEX_OBJECT and EXCEPTION (XML type "any")
     * and BLOB count, while LIST or VOID do not.
     */
    public boolean isColumnType() {
        return xmlType != null && this != SOBJECT;
    }

    /**
     * E.g. VOID has no XML type and is not a reference, so it gives false, while BLOB gives true
     * as a column type.
     */
    public boolean canBeCastOrInstanceOf() {
        return isReference() || isColumnType() || this == NULL;
    }

    public Version getMinVersion() {
        return minVersion;
    }

    private static class Builder {
        private QName xmlType = null;
        private Version minVersion = Version.MIN;

        public Builder() {
        }

        public Builder setXmlType(final QName xmlType) {
            this.xmlType = xmlType;
            return this;
        }

        public Builder setMinVersion(final Version minVersion) {
            this.minVersion = minVersion;
            return this;
        }
    }
}
