/*
 * A plain field symbol: all of its field state lives in AbstractFieldInfo. This final class only
 * reports member type FIELD and dispatches to the visitor's StandardFieldInfo overload. Instances
 * come only from builder(), because both constructors are private.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.symbol.member.Member;

public final class StandardFieldInfo extends AbstractFieldInfo {
    private StandardFieldInfo(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    public Member.Type getMemberType() {
        return Member.Type.FIELD;
    }

    @Override
    public <T> T accept(VariableVisitor<T> visitor, VariableVisitor.Context context) {
        return visitor.visit(this, context);
    }

    public static class Builder extends AbstractFieldInfo.Builder<Builder, StandardFieldInfo> {
        private Builder() {}

        protected StandardFieldInfo creator() {
            return new StandardFieldInfo(this);
        }
    }
}
