/*
 * Describes a field with no stored slot: reads and writes of it become code written through an
 * Emitter by VariableEmitter callbacks chosen when the field is built. The Builder adds the load
 * and store emitters and an optional namespace to the base builder's inputs. Its creator hands the
 * builder to the private constructor, which copies them after the base values.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.member.Member;

public class DynamicFieldInfo extends AbstractFieldInfo {

    @FunctionalInterface
    public interface VariableEmitter {
        void emit(Emitter emitter, DynamicFieldInfo info, VariableVisitor.Context context);

        /**
         * Emits nothing, for fields whose load needs no code.
         */
        VariableEmitter NOOP = (e, i, c) -> {
        };
    }

    private final VariableEmitter loadEmitter;
    private final VariableEmitter storeEmitter;
    private final Namespace namespace;

    /**
     * Private, so instances come only from Builder.build through creator.
     */
    private DynamicFieldInfo(Builder builder) {
        super(builder);
        this.storeEmitter = builder.storeEmitter;
        this.loadEmitter = builder.loadEmitter;
        this.namespace = builder.namespace;
    }

    public static Builder builder() {
        return new Builder();
    }

    public VariableEmitter getLoadEmitter() {
        return loadEmitter;
    }

    /**
     * Null when the builder never set a store emitter, as for the load-only fields made elsewhere.
     */
    public VariableEmitter getStoreEmitter() {
        return storeEmitter;
    }

    public Namespace getNamespace() {
        return namespace;
    }

    @Override
    public <T> T accept(VariableVisitor<T> visitor, VariableVisitor.Context context) {
        return visitor.visit(this, context);
    }

    /**
     * Dynamic fields report Member.Type.NONE rather than a member kind.
     */
    @Override
    public Member.Type getMemberType() {
        return Member.Type.NONE;
    }

    public static class Builder extends AbstractFieldInfo.Builder<Builder, DynamicFieldInfo> {

        private VariableEmitter loadEmitter;
        private VariableEmitter storeEmitter;
        private Namespace namespace;

        private Builder() {
        }

        @Override
        public DynamicFieldInfo creator() {
            return new DynamicFieldInfo(this);
        }

        public Builder setLoadEmitter(VariableEmitter loadEmitter) {
            this.loadEmitter = loadEmitter;
            return this;
        }

        public Builder setNamespace(Namespace namespace) {
            this.namespace = namespace;
            return this;
        }

        public Builder setStoreEmitter(VariableEmitter storeEmitter) {
            this.storeEmitter = storeEmitter;
            return this;
        }

    }
}
