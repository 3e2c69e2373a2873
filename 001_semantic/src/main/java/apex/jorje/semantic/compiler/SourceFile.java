/*
 * Describes one unit of source handed to the compiler: its text, language version, namespace, a
 * trust flag, an optional package id, per-namespace versions, a size limit and a known name.
 * Instances have final fields and come from Builder, whose constructor sets defaults so callers
 * set only what differs. copy() returns a builder seeded from an existing file, which derives a
 * variant with a few fields changed and the rest shared by reference.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.services.Version;

import java.util.Collections;
import java.util.Map;

public class SourceFile {
    private final String body;
    private final Version version;
    private final Namespace namespace;
    private final boolean isTrusted;
    private final String allPackageId;
    private final Map<Namespace, StructuredVersion> namespaceStructuredVersionMap;
    private final int sizeLimit;
    private final String knownName;

    private SourceFile(Builder builder) {
        this.body = builder.body;
        this.version = builder.version;
        this.namespace = builder.namespace;
        this.isTrusted = builder.isTrusted;
        this.allPackageId = builder.allPackageId;
        this.namespaceStructuredVersionMap = builder.namespaceStructuredVersionMap;
        this.sizeLimit = builder.sizeLimit;
        this.knownName = builder.knownName;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getBody() {
        return body;
    }

    public Version getVersion() {
        return version;
    }

    public Namespace getNamespace() {
        return namespace;
    }

    public boolean isTrusted() {
        return isTrusted;
    }

    public String getAllPackageId() {
        return allPackageId;
    }

    /**
     * Returns the source text itself, so printing or logging an instance shows the whole body.
     */
    @Override
    public String toString() {
        return body;
    }

    @SfdcCalled
    public Map<Namespace, StructuredVersion> getNamespaceStructuredVersionMap() {
        return namespaceStructuredVersionMap;
    }

    public int getSizeLimit() {
        return sizeLimit;
    }

    public String getKnownName() {
        return knownName;
    }

    public Builder copy() {
        // The new builder holds the same map reference as this file, so the per-namespace version
        // map is shared, not copied.
        return builder().setSeed(this);
    }

    public static class Builder {
        private String body;
        private Version version;
        private Namespace namespace;
        private boolean isTrusted;
        private String allPackageId;
        private Map<Namespace, StructuredVersion> namespaceStructuredVersionMap;
        private int sizeLimit;
        private String knownName;

        /**
         * Defaults are the current version, the EMPTY namespace, the trust flag off, no package
         * id, an empty body and version map, a size limit of Integer.MAX_VALUE, and an empty
         * knownName.
         */
        private Builder() {
            this.version = Version.CURRENT;
            this.namespace = Namespaces.EMPTY;
            this.isTrusted = false;
            this.allPackageId = null;
            this.body = "";
            this.namespaceStructuredVersionMap = Collections.emptyMap();
            this.sizeLimit = Integer.MAX_VALUE;
            this.knownName = "";

        }

        /**
         * Can be called more than once; each call makes a new SourceFile from the builder's
         * current values, and all of those files share any map set on the builder.
         */
        public SourceFile build() {
            return new SourceFile(this);
        }

        /**
         * Copies every field, so copy() starts from the source file as it is.
         */
        public Builder setSeed(SourceFile sourceFile) {
            this.allPackageId = sourceFile.allPackageId;
            this.namespaceStructuredVersionMap = sourceFile.namespaceStructuredVersionMap;
            this.isTrusted = sourceFile.isTrusted;
            this.namespace = sourceFile.namespace;
            this.body = sourceFile.body;
            this.version = sourceFile.version;
            this.sizeLimit = sourceFile.sizeLimit;
            this.knownName = sourceFile.knownName;
            return this;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public Builder setVersion(Version version) {
            this.version = version;
            return this;
        }

        public Builder setNamespace(Namespace namespace) {
            this.namespace = namespace;
            return this;
        }

        public Builder setTrusted(boolean trusted) {
            this.isTrusted = trusted;
            return this;
        }

        public Builder setAllPackageId(String allPackageId) {
            this.allPackageId = allPackageId;
            return this;
        }

        /**
         * The map is stored as given, not copied, so later changes made by the caller show through
         * in built files.
         */
        @SfdcCalled
        public Builder setNamespaceStructuredVersionMap(Map<Namespace, StructuredVersion> namespaceStructuredVersionMap) {
            this.namespaceStructuredVersionMap = namespaceStructuredVersionMap;
            return this;
        }

        public Builder setSizeLimit(int sizeLimit) {
            this.sizeLimit = sizeLimit;
            return this;
        }

        @SfdcCalled
        public Builder setKnownName(String knownName) {
            this.knownName = knownName;
            return this;
        }
    }
}
