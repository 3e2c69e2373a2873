/*
 * Supplies three CodeUnitDetails implementations for types of different origin, plus NONE, the
 * initializer a type builder starts with. SourceCodeUnitDetails wraps a parsed compilation unit
 * and takes its name and location from that AST. RecompiledCodeUnitDetails has a source file but
 * no AST, and NonSourceCodeUnitDetails has neither. Trust and version come from the source file
 * where there is one, and a getter that needs a missing source or AST throws
 * UnsupportedOperationException.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.services.Location;
import apex.jorje.services.Version;

import com.google.common.base.MoreObjects;

public interface CodeUnitDetailsProvider {
    /**
     * Creates new non-source details for the type passed in; AbstractTypeInfo.Builder passes it
     * through Initializers.memoize.
     */
    Initializer<CodeUnitDetails, TypeInfo> NONE = new Initializer<CodeUnitDetails, TypeInfo>() {
        @Override
        public CodeUnitDetails get(final TypeInfo type) {
            return new NonSourceCodeUnitDetails(type);
        }
    };

    class SourceCodeUnitDetails implements CodeUnitDetails {
        private final TypeInfo type;
        private final SourceFile source;
        private final CompilationUnit compilationUnit;
        private final String name;

        public SourceCodeUnitDetails(final TypeInfo type,
                                     final SourceFile source,
                                     final CompilationUnit compilationUnit) {
            this.type = type;
            this.source = source;
            this.compilationUnit = compilationUnit;
            // The name is read from the AST once, at construction, not on each getName call.
            this.name = compilationUnit.match(new NameMatchBlock());
        }

        @Override
        public boolean isApexSourceBased() {
            return true;
        }

        @Override
        public Loc getLoc() {
            // The location is derived from the compilation unit again on every call.
            return Location.from(compilationUnit);
        }

        @Override
        public String toString() {
            // Shows only the type, not the source or name.
            return MoreObjects.toStringHelper(this)
                    .add("type", type)
                    .toString();
        }

        @Override
        public SourceFile getSource() {
            return source;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean isTrusted() {
            return source.isTrusted();
        }

        @Override
        public Version getVersion() {
            return source.getVersion();
        }

        @Override
        public TypeInfo getType() {
            return type;
        }

        @Override
        public CompilationUnit getCompilationUnit() {
            return compilationUnit;
        }
    }

    /**
     * Source-based like SourceCodeUnitDetails, but the name comes from the type's Apex name and
     * the location is synthetic, because no AST is kept.
     */
    @SfdcCalled
    class RecompiledCodeUnitDetails implements CodeUnitDetails {
        private final TypeInfo type;
        private final SourceFile source;

        public RecompiledCodeUnitDetails(final TypeInfo type, final SourceFile source) {
            this.type = type;
            this.source = source;
        }

        @Override
        public boolean isApexSourceBased() {
            return true;
        }

        @Override
        public SourceFile getSource() {
            return source;
        }

        @Override
        public String getName() {
            return type.getApexName();
        }

        @Override
        public boolean isTrusted() {
            return source.isTrusted();
        }

        @Override
        public Version getVersion() {
            return source.getVersion();
        }

        @Override
        public TypeInfo getType() {
            return type;
        }

        @Override
        public CompilationUnit getCompilationUnit() {
            // No AST is held, so this throws even though isApexSourceBased() returns true; that
            // flag alone doesn't tell whether an AST is available.
            throw new UnsupportedOperationException("Can't get CompilationUnit for recompiled code unit");
        }

        @Override
        public Loc getLoc() {
            return Loc._SyntheticLoc();
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("type", type)
                    .toString();
        }
    }

    /**
     * For types with no source file: never source-based or trusted, reported at Version.CURRENT,
     * and given a synthetic location.
     */
    class NonSourceCodeUnitDetails implements CodeUnitDetails {
        private final TypeInfo type;

        public NonSourceCodeUnitDetails(final TypeInfo type) {
            this.type = type;
        }

        @Override
        public boolean isApexSourceBased() {
            return false;
        }

        @Override
        public SourceFile getSource() {
            throw new UnsupportedOperationException("Can't get source for non source code unit");
        }

        @Override
        public String getName() {
            return type.getApexName();
        }

        @Override
        public boolean isTrusted() {
            return false;
        }

        @Override
        public Version getVersion() {
            return Version.CURRENT;
        }

        @Override
        public TypeInfo getType() {
            return type;
        }

        @Override
        public CompilationUnit getCompilationUnit() {
            throw new UnsupportedOperationException("Can't get CompilationUnit for non source code unit");
        }

        @Override
        public Loc getLoc() {
            return Loc._SyntheticLoc();
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("type", type)
                    .toString();
        }
    }
}
