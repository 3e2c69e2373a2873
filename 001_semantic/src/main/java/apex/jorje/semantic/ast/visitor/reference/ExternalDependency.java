/*
 * Records one outgoing reference: the referred type, where in the source it occurs, and a
 * ReferenceInfo saying how it was made. ReferenceVisitor builds instances through create, stores
 * them in its multimap, and relies on equals to tell whether an entry is already there.
 */
package apex.jorje.semantic.ast.visitor.reference;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.Locatable;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

public class ExternalDependency implements Locatable {

    private final TypeInfo type;
    private final Loc loc;
    private final ReferenceInfo referenceInfo;

    private ExternalDependency(TypeInfo type, Loc loc, ReferenceInfo referenceInfo) {
        this.type = type;
        this.loc = loc;
        this.referenceInfo = referenceInfo;
    }

    /**
     * Arguments are stored exactly as given; no validation is done, and ReferenceInfo.empty() is
     * what callers pass when there is nothing extra to record.
     */
    public static ExternalDependency create(TypeInfo type, Loc loc, ReferenceInfo referenceInfo) {
        return new ExternalDependency(type, loc, referenceInfo);
    }

    public TypeInfo getTypeInfo() {
        return type;
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    public ReferenceInfo getReferenceInfo() {
        return referenceInfo;
    }

    @Override
    public int hashCode() {
        // Entries that differ only in type land in the same bucket, and equals then decides
        // between them by type equivalence. This keeps the equals/hashCode contract intact,
        // because equivalent types never have to hash alike.
        return Objects.hashCode(loc, referenceInfo);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ExternalDependency that = (ExternalDependency) o;
        // Types compare by TypeInfoEquivalence rather than equals, so equivalent type objects at
        // the same location with the same info count as one entry; hashCode leaves the type out.
        return TypeInfoEquivalence.isEquivalent(this.type, that.type)
            && Objects.equal(this.loc, that.loc)
            && Objects.equal(this.referenceInfo, that.referenceInfo);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("type", type)
            .add("loc", loc)
            .add("referenceInfo", referenceInfo)
            .toString();
    }
}
