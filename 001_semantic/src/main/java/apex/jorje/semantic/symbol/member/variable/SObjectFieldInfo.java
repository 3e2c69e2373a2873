/*
 * Describes an SObject field as a field symbol extended with a category, a column-info flag and a
 * pluggable store check. The Builder sets these on top of the inherited field properties.
 * validateStore hands the validator, this field and the visitor context to the configured
 * ValidateStoreFunction and returns its answer.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.symbol.member.Member;

public class SObjectFieldInfo extends AbstractFieldInfo {
    /**
     * The default store check, which accepts every store.
     */
    private static final ValidateStoreFunction NOOP = new ValidateStoreFunction() {
        public boolean validate(VariableValidator validator, SObjectFieldInfo sobjectField, VariableVisitor.Context context) {
            return true;
        }
    };

    /**
     * Null when the builder never called setCategory.
     */
    private final Category category;
    private final ValidateStoreFunction validateStoreFunction;
    private final boolean isColumnInfo;

    private SObjectFieldInfo(Builder builder) {
        super(builder);
        this.category = builder.category;
        this.validateStoreFunction = builder.validateStoreFunction;
        this.isColumnInfo = builder.isColumnInfo;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public <T> T accept(VariableVisitor<T> visitor, VariableVisitor.Context context) {
        return visitor.visit(this, context);
    }

    public Category getCategory() {
        return category;
    }

    public boolean isColumnInfo() {
        return isColumnInfo;
    }

    public boolean validateStore(VariableValidator validator, VariableVisitor.Context context) {
        // With the default NOOP function, every store is reported as valid.
        return validateStoreFunction.validate(validator, this, context);
    }

    public Member.Type getMemberType() {
        return Member.Type.FIELD;
    }


    public interface ValidateStoreFunction {
        boolean validate(VariableValidator validator, SObjectFieldInfo sobjectField, VariableVisitor.Context context);
    }

    public static class Builder extends AbstractFieldInfo.Builder<Builder, SObjectFieldInfo> {
        private Category category;
        private ValidateStoreFunction validateStoreFunction = NOOP;
        /**
         * A field counts as column info unless setColumnInfo(false) is called.
         */
        private boolean isColumnInfo = true;

        /**
         * The constructor is private, so builder() is the only way to obtain a Builder.
         */
        private Builder() {
        }

        public Builder setCategory(Category category) {
            this.category = category;
            return this;
        }

        @SfdcCalled
        public Builder setValidateStoreFunction(ValidateStoreFunction validateStoreFunction) {
            this.validateStoreFunction = validateStoreFunction;
            return this;
        }

        public Builder setColumnInfo(boolean isColumnInfo) {
            this.isColumnInfo = isColumnInfo;
            return this;
        }

        @Override
        protected SObjectFieldInfo creator() {
            // Constructs the instance from this builder's state. The SObjectFieldInfo constructor
            // is private, so this is the only place one is created.
            return new SObjectFieldInfo(this);
        }
    }

    public enum Category {
        REGULAR, FOREIGN_KEY, AGGREGATE
    }
}
