/*
 * Carries the shared state for one compiler run: the symbol resolver, the emitter, the parent,
 * bridge and local visitors, the stack of stages in progress, a stack of local contexts and a
 * two-way map between types and their code units. CompilerStage operations read these through
 * package-private getters, so every code unit handled with the same context reuses the same
 * visitor and emitter instances. Local scope data lives in LocalContext objects on a stack.
 * variables(), staticContext() and fieldContext() all read the top entry and create a first one on
 * demand.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AdditionalPassScope;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.BridgeVisitor;
import apex.jorje.semantic.ast.visitor.LocalVisitor;
import apex.jorje.semantic.ast.visitor.ParentVisitor;
import apex.jorje.semantic.symbol.member.variable.LocalVariableTable;
import apex.jorje.semantic.symbol.member.variable.LocalVariableTableImpl;
import apex.jorje.semantic.symbol.resolver.FieldContext;
import apex.jorje.semantic.symbol.resolver.StaticContext;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.resolver.SymbolResolverImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Queues;

import java.util.Deque;

public final class CompilerContext {
    private final SymbolResolver symbols;
    private final Emitter emitter;
    private final ParentVisitor parentVisitor;
    private final BridgeVisitor bridgeVisitor;
    private final LocalVisitor localVisitor;
    private final Deque<CompilerStage> currentStages;
    private final Deque<LocalContext> localContexts;
    /**
     * Comes from the compiler input and may be absent; CompilerStage.ADDITIONAL_VALIDATE checks it
     * for null before use.
     */
    private final AstVisitor<AdditionalPassScope> additionalPassVisitor;
    /**
     * The SYMBOLS stage fills this with each code unit that has no errors, and REFERENCES reads
     * it. As a Guava BiMap, it throws IllegalArgumentException when a code unit already mapped
     * from a different type is put again.
     */
    private final BiMap<TypeInfo, CodeUnit> typeInfoToCodeUnit;

    CompilerContext(ApexCompiler compiler) {
        symbols = new SymbolResolverImpl(compiler);
        emitter = new Emitter();
        parentVisitor = new ParentVisitor();
        bridgeVisitor = new BridgeVisitor();
        localVisitor = new LocalVisitor();
        currentStages = Queues.newArrayDeque();
        localContexts = Queues.newArrayDeque();
        additionalPassVisitor = compiler.getInput().getAdditionalPassVisitor();
        typeInfoToCodeUnit = HashBiMap.create();
    }

    public SymbolResolver getSymbolResolver() {
        return symbols;
    }

    Emitter getEmitter() {
        return emitter;
    }

    ParentVisitor getParentVisitor() {
        return parentVisitor;
    }

    BridgeVisitor getBridgeVisitor() {
        return bridgeVisitor;
    }

    LocalVisitor getLocalVisitor() {
        return localVisitor;
    }

    Deque<CompilerStage> getCurrentStages() {
        return currentStages;
    }

    Deque<LocalContext> getLocalContexts() {
        return localContexts;
    }

    public AstVisitor<AdditionalPassScope> getAdditionalPassVisitor() {
        return additionalPassVisitor;
    }

    // ======== Local Contexts ========
    public LocalVariableTable variables() {
        ensureLocalContext();
        return localContexts.peek().variables;
    }

    public StaticContext staticContext() {
        ensureLocalContext();
        return localContexts.peek().staticContext;
    }

    public FieldContext fieldContext() {
        ensureLocalContext();
        return localContexts.peek().fieldContext;
    }

    /**
     * Lazy creation lets the three accessors work before any caller has pushed a context. Because
     * they all peek at the same top entry, the variables, static context and field context fetched
     * with no push or pop in between belong to one LocalContext.
     */
    private void ensureLocalContext() {
        if (localContexts.isEmpty()) { localContexts.push(new LocalContext()); }
    }

    public static class LocalContext {
        private final LocalVariableTable variables;
        private final StaticContext staticContext;
        private final FieldContext fieldContext;

        LocalContext() {
            this.variables = new LocalVariableTableImpl();
            this.staticContext = new StaticContext();
            this.fieldContext = new FieldContext();
        }
    }

    public BiMap<TypeInfo, CodeUnit> getTypeInfoToCodeUnit() {
        return typeInfoToCodeUnit;
    }

    public void addTypeInfoCodeUnit(TypeInfo typeInfo, CodeUnit codeUnit) {
        typeInfoToCodeUnit.put(typeInfo, codeUnit);
    }
}
