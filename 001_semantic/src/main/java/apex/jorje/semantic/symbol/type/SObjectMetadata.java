/*
 * Holds the per-SObject facts the compiler consults: which DML operations the object supports,
 * which field names are lookups, its custom setting kind, and whether it is editable or a
 * customizable setup entity. Instances come only from Builder, whose defaults describe a plain
 * object: all DML operations, no lookup fields, not a custom setting, editable and not a
 * customizable setup entity.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.bcl.DmlOperation;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import java.util.EnumSet;

public class SObjectMetadata {
    public enum CustomSettingType {
        LIST, HIERARCHY, NONE
    }

    /**
     * getSupportedDml hands out this set itself, not a copy; by default it is the DmlOperation.ALL
     * set.
     */
    private final EnumSet<DmlOperation> supportedDml;
    /**
     * Tested with a field name; it answers true when that field is a lookup.
     */
    private final Predicate<String> isLookupField;
    private final CustomSettingType customSettingType;
    private final boolean isCustomizableSetupEntity;
    private final boolean isEditable;

    private SObjectMetadata(Builder builder) {
        this.supportedDml = builder.supportedDml;
        this.isLookupField = builder.isLookupField;
        this.customSettingType = builder.customSettingType;
        this.isCustomizableSetupEntity = builder.isCustomizableSetupEntity;
        this.isEditable = builder.isEditable;
    }

    public static Builder builder() {
        return new Builder();
    }

    public EnumSet<DmlOperation> getSupportedDml() {
        return supportedDml;
    }

    public Predicate<String> getIsLookupField() {
        return isLookupField;
    }

    public boolean isCustomizableSetupEntity() {
        return isCustomizableSetupEntity;
    }

    public boolean isCustomSetting() {
        // True for both LIST and HIERARCHY settings; only NONE counts as not a custom setting.
        return customSettingType != CustomSettingType.NONE;
    }

    public CustomSettingType getCustomSettingType() {
        return customSettingType;
    }

    public boolean isEditable() {
        return isEditable;
    }

    public static class Builder {
        private EnumSet<DmlOperation> supportedDml = DmlOperation.ALL;
        private Predicate<String> isLookupField = Predicates.alwaysFalse();
        private CustomSettingType customSettingType = CustomSettingType.NONE;
        /**
         * Left at the Java default of false unless set.
         */
        private boolean isCustomizableSetupEntity;
        private boolean isEditable = true;

        /**
         * Private so instances are only made through SObjectMetadata.builder().
         */
        private Builder() {}

        public Builder setSupportedDml(EnumSet<DmlOperation> supportedDml) {
            this.supportedDml = supportedDml;
            return this;
        }

        public Builder setLookupFieldPredicate(Predicate<String> isLookupField) {
            this.isLookupField = isLookupField;
            return this;
        }

        public Builder setCustomSettingType(CustomSettingType customSettingType) {
            this.customSettingType = customSettingType;
            return this;
        }

        public Builder setCustomizableSetupEntity(boolean isCustomizableSetupEntity) {
            this.isCustomizableSetupEntity = isCustomizableSetupEntity;
            return this;
        }

        public Builder setEditable(boolean isEditable) {
            this.isEditable = isEditable;
            return this;
        }

        /**
         * Each call reads the builder's current values, so a builder reused after build gives new
         * instances that share the same set and predicate objects.
         */
        public SObjectMetadata build() {
            return new SObjectMetadata(this);
        }
    }
}
