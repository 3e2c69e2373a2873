/*
 * Holds the result of compiling one type: its TypeInfo, optional trigger details, the emitted
 * bytes and the outputs of its inner types keyed by byte code name. Instances come only from
 * Builder, which gathers the parts through chained setters and produces the inner-output map in
 * build(). The private constructor then copies the builder's fields. Inner outputs nest only one
 * level deep, which addInnerType asserts.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.common.iterable.CaseInsensitiveMap;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.List;
import java.util.Map;

public class CompilationOutput {
    private final TypeInfo type;
    private final ExtendedTriggerInfo triggerInfo;
    private final byte[] bytes;
    private final Map<String, CompilationOutput> innerOutputs;

    private CompilationOutput(Builder builder) {
        type = builder.type;
        triggerInfo = builder.triggerInfo;
        bytes = builder.bytes;
        innerOutputs = builder.innerOutputs;
    }

    public static Builder builder(TypeInfo type) {
        return new Builder(type);
    }

    public TypeInfo getType() {
        return type;
    }

    public byte[] getBytes() {
        return bytes;
    }

    @SfdcCalled
    public ExtendedTriggerInfo getTriggerInfo() {
        return triggerInfo;
    }

    public Map<String, CompilationOutput> getInnerOutputs() {
        return innerOutputs;
    }

    /**
     * Pairs the SObject type a trigger is bound to with its usages. Only Builder.setTriggerInfo
     * creates one, so the field stays null on outputs for which that setter was never called.
     */
    public static class ExtendedTriggerInfo {
        private final SObjectTypeInfo entityTypeInfo;
        private final List<TriggerUsage> usages;

        private ExtendedTriggerInfo(SObjectTypeInfo entityTypeInfo, List<TriggerUsage> usages) {
            this.entityTypeInfo = entityTypeInfo;
            this.usages = usages;
        }

        @SfdcCalled
        public SObjectTypeInfo getEntityTypeInfo() {
            return entityTypeInfo;
        }

        @SfdcCalled
        public List<TriggerUsage> getUsages() {
            return usages;
        }
    }

    public static class Builder {
        private final TypeInfo type;
        /**
         * Accumulates inner outputs until build() turns them into the map stored on the output.
         */
        private final CaseInsensitiveMap.Builder<CompilationOutput> innerOutputsBuilder;

        private ExtendedTriggerInfo triggerInfo;
        private Map<String, CompilationOutput> innerOutputs;
        private byte[] bytes;

        private Builder(TypeInfo type) {
            this.type = type;
            this.innerOutputsBuilder = CaseInsensitiveMap.<CompilationOutput>builder();
        }

        public Builder addInnerType(Compilation innerType) {
            // The key is the inner type's byte code name, taken from that inner compilation's
            // finished output, so the inner Compilation must already have its output set before it
            // is added.
            innerOutputsBuilder.put(innerType.getOutput().getType().getByteCodeName(), innerType.getOutput());
            assert innerType.getOutput().getInnerOutputs().isEmpty():
                    "inner type cannot have inner types";
            return this;
        }

        public Builder setTriggerInfo(SObjectTypeInfo entityTypeInfo, List<TriggerUsage> usages) {
            this.triggerInfo = new ExtendedTriggerInfo(entityTypeInfo, usages);
            return this;
        }

        public Builder setBytes(byte[] bytes) {
            this.bytes = bytes;
            return this;
        }

        /**
         * The map is built here rather than in the constructor so that every addInnerType call
         * made before build() is included.
         */
        public CompilationOutput build() {
            this.innerOutputs = innerOutputsBuilder.build();
            return new CompilationOutput(this);
        }
    }
}
