package apex.jorje.semantic.compiler;

import apex.jorje.semantic.ast.visitor.AdditionalPassScope;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.compiler.sfdc.QueryValidator;
import apex.jorje.semantic.compiler.sfdc.SymbolProvider;

import com.google.common.collect.ImmutableList;

import java.util.Collection;

/**
 * What the caller hands the compiler: the sources to compile and the services that answer for the
 * org (other types, access rules, query checks). The additional pass visitor may be null, in which
 * case no additional validation pass runs.
 */
public class CompilationInput {
    private final Collection<SourceFile> sourceFiles;
    private final SymbolProvider symbolProvider;
    private final AccessEvaluator accessEvaluator;
    private final QueryValidator queryValidator;
    private final AstVisitor<AdditionalPassScope> additionalPassVisitor;

    public CompilationInput(
            Collection<SourceFile> sourceFiles,
            SymbolProvider symbolProvider,
            AccessEvaluator accessEvaluator,
            QueryValidator queryValidator,
            AstVisitor<AdditionalPassScope> additionalPassVisitor) {
        // Copied, so later changes to the caller's collection do not alter the input; a null
        // collection or element throws NullPointerException.
        this.sourceFiles = ImmutableList.copyOf(sourceFiles);
        // The services are stored as given, without null checks.
        this.symbolProvider = symbolProvider;
        this.accessEvaluator = accessEvaluator;
        this.queryValidator = queryValidator;
        this.additionalPassVisitor = additionalPassVisitor;
    }

    public Collection<SourceFile> getSourceFiles() {
        // The list is immutable; attempts to change it throw.
        return sourceFiles;
    }

    public SymbolProvider getSymbolProvider() {
        return symbolProvider;
    }

    public AccessEvaluator getAccessEvaluator() {
        return accessEvaluator;
    }

    public QueryValidator getQueryValidator() {
        return queryValidator;
    }

    public AstVisitor<AdditionalPassScope> getAdditionalPassVisitor() {
        return additionalPassVisitor;
    }
}
