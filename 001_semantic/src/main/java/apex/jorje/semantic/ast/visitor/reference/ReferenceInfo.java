/*
 * Immutable value saying how a type was referenced: the variable touched, the DML operation and
 * the reference type. Any of the three may be null. Instances come only from Builder, whose
 * setters chain and return the same builder. Equality and hashing cover all three fields, so
 * ExternalDependency can tell two references at one location apart by what they did.
 */
package apex.jorje.semantic.ast.visitor.reference;

import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.symbol.member.variable.Variable;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

public class ReferenceInfo {
    /**
     * Built with no setters called, so all three fields are null; it is equal to any other
     * ReferenceInfo built the same way.
     */
    private static final ReferenceInfo EMPTY = builder().build();

    private final Variable variable;
    private final DmlOperation dmlOperation;
    private final ReferenceType referenceType;

    /**
     * Fields are copied when build() is called, so setter calls made on the builder afterwards
     * leave an already built info unchanged.
     */
    private ReferenceInfo(Builder builder) {
        this.variable = builder.variable;
        this.referenceType = builder.referenceType;
        this.dmlOperation = builder.dmlOperation;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static ReferenceInfo empty() {
        return EMPTY;
    }

    public Variable getVariable() {
        return variable;
    }

    public ReferenceType getReferenceType() {
        return referenceType;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(variable, dmlOperation, referenceType);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ReferenceInfo that = (ReferenceInfo) o;
        return Objects.equal(this.variable, that.variable)
            && Objects.equal(this.dmlOperation, that.dmlOperation)
            && Objects.equal(this.referenceType, that.referenceType);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("variable", variable)
            .add("dmlOperation", dmlOperation)
            .add("referenceType", referenceType)
            .toString();
    }

    public DmlOperation getDmlOperation() {
        return dmlOperation;
    }

    public static class Builder {
        private Variable variable;
        private DmlOperation dmlOperation;
        private ReferenceType referenceType;

        /**
         * Private, so builder() is the only way to get one; the explicit nulls match the fields'
         * defaults.
         */
        private Builder() {
            this.variable = null;
            this.referenceType = null;
            this.dmlOperation = null;
        }

        /**
         * Each call returns a new instance holding the builder's current values, so one builder
         * can produce several infos.
         */
        public ReferenceInfo build() {
            return new ReferenceInfo(this);
        }

        public Builder setReferenceType(ReferenceType referenceType) {
            this.referenceType = referenceType;
            return this;
        }

        public Builder setDmlOperation(DmlOperation dmlOperation) {
            this.dmlOperation = dmlOperation;
            return this;
        }

        public Builder setVariable(Variable variable) {
            this.variable = variable;
            return this;
        }
    }
}
