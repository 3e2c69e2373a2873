/*
 * Carries one source file through the compiler's stages. parse() produces the parser output and
 * AST, validate and additionalValidate report into the unit's own Errors, and emit writes code
 * only when no error was recorded. updateVersion walks the AST, so it needs parse to have run; for
 * trusted sources it swaps in a source copy carrying the annotated API version. The static
 * functions and predicate let the compiler map groups of units to their errors, outputs and
 * references.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AdditionalPassScope;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.ast.visitor.reference.ExternalDependency;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.compiler.parser.ApexParser;
import apex.jorje.semantic.compiler.parser.ParserOutput;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.exception.CompilationException;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.ListMultimap;

import java.util.Collection;
import java.util.List;

/**
 * The unit of compilation represents a single {@link SourceFile}
 * with basic metadata associated with it, e.g. version.
 */
public class CodeUnit {

    private final ApexParser parser;
    /**
     * One list for the unit's whole life, passed to the AST factory and every validation scope;
     * only reparse clears it.
     */
    private final Errors errors;

    public static final Function<CodeUnit, List<CompilationException>> TO_ERRORS = new Function<CodeUnit, List<CompilationException>>() {
        @Override
        public List<CompilationException> apply(CodeUnit unit) {
            return unit.getErrors().get();
        }
    };

    private SourceFile source;
    private Compilation node;

    public static final Function<CodeUnit, CompilationOutput> TO_OUTPUT = new Function<CodeUnit, CompilationOutput>() {
        @Override
        public CompilationOutput apply(CodeUnit unit) {
            return unit.getOutput();
        }
    };

    private ParserOutput output; // TODO: Rename to parserOutput

    private ListMultimap<TypeInfo, ExternalDependency> references;

    public static final Function<CodeUnit, ListMultimap<TypeInfo, ExternalDependency>> TO_REFERENCES = new Function<CodeUnit, ListMultimap<TypeInfo, ExternalDependency>>() {
        @Override
        public ListMultimap<TypeInfo, ExternalDependency> apply(CodeUnit unit) {
            return unit.getReferences();
        }
    };

    /**
     * Goes through getReferences, so a unit whose references were never set throws instead of
     * giving false.
     */
    public static final Predicate<CodeUnit> HAS_REFERENCES = new Predicate<CodeUnit>() {
        @Override
        public boolean apply(CodeUnit unit) {
            return !unit.getReferences().isEmpty();
        }
    };

    public CodeUnit(ApexParser parser, SourceFile source) {
        this.parser = parser;
        this.source = source;
        errors = new Errors();
    }

    @SfdcCalled
    public SourceFile getSourceFile() {
        return source;
    }

    /**
     * Returns true only for a trusted source carrying a readable version annotation.
     */
    public boolean updateVersion() {
        // This really only applies to trusted types.
        if (source.isTrusted()) {
            ApiVersionDetector.ApiVersionScope scope = new ApiVersionDetector.ApiVersionScope();
            this.node.traverse(ApiVersionDetector.get(), scope);
            if (scope.getVersion() != null) {
                // The source is replaced, not changed in place, so later parse or reparse calls
                // read the new version.
                this.source = source.copy().setVersion(scope.getVersion()).build();
                return true;
            }
        }
        return false;
    }

    public void reparse() {
        // Clearing first keeps diagnostics of the previous parse from mixing with the new ones.
        errors.clear();
        parse();
    }

    @SuppressWarnings("unchecked")
    public void parse() {
        try {
            this.output = this.parser.parse(source);
            // The factory gets the same Errors object, so its findings sit next to the parse and
            // internal errors added below.
            this.node = AstNodeFactory.create(errors, source, null, output.getUnit());
            errors.addAll((Collection) output.getParseErrors());
            errors.addAll((Collection) output.getInternalErrors());
        } catch (StackOverflowError e) {
            // Create an error and keep going.
            errors.markInvalid(I18nSupport.getLabel("expression.too.long"));

            // Deep input can overflow the stack in the parser or factory; the unit is marked
            // invalid, and when no AST exists yet the shared Compilation.INVALID node is used so
            // later stages see no null. On a reparse an earlier node is kept.
            if (this.node == null) {
                this.node = Compilation.INVALID;
            }
        }
    }

    public CompilationOutput getOutput() {
        return node != null ? node.getOutput() : null;
    }

    @SfdcCalled
    public CompilationOutput getOutput(String byteCodeName) {
        // An inner type's output is looked up by byte-code name first; otherwise the name must
        // match the unit's own type, checked only with assertions enabled.
        CompilationOutput innerOutput = getOutput().getInnerOutputs().get(byteCodeName);
        if (innerOutput != null) {
            return innerOutput;
        }

        assert getType().getByteCodeName().equalsIgnoreCase(byteCodeName) : "no such output on this node: " + byteCodeName;
        return getOutput();
    }

    public CompilationUnit getUnit() {
        return output.getUnit();
    }

    public TypeInfo getType() {
        return node.getDefiningType();
    }

    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (node != null) {
            node.traverse(visitor, scope);
        }
    }

    public void validate(SymbolResolver symbols) {
        if (node != null) {
            node.validate(symbols, new ValidationScope(symbols, errors));
        }
    }

    public void additionalValidate(AstVisitor<AdditionalPassScope> visitor) {
        if (node != null) {
            node.traverse(visitor, new AdditionalPassScope(errors));
        }
    }

    public void emit(Emitter emitter) {
        // Any recorded error, from parsing, validation or extra passes, suppresses emission for
        // this unit alone.
        if (errors.isEmpty()) {
            node.emit(emitter);
        }
    }

    public Errors getErrors() {
        return errors;
    }

    @Override
    public String toString() {
        return source.toString();
    }

    public ListMultimap<TypeInfo, ExternalDependency> getReferences() {
        // References are filled in later through setReferences; reading them earlier throws with
        // this message.
        Preconditions.checkNotNull(references, "Code unit references not resolved yet!");
        return references;
    }

    public void setReferences(ListMultimap<TypeInfo, ExternalDependency> references) {
        this.references = references;
    }

    public Compilation getNode() {
        return this.node;
    }

    public String getName() {
        // Prefers the name on the defining type and falls back to the source's known name when
        // there is none.
        return getType() != null ? getType().getCodeUnitDetails().getName() : source.getKnownName();
    }

    // TODO: Migrate to CodeUnitDetails
    public Namespace getNamespace() {
        return source.getNamespace();
    }
}
