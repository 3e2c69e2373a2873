/*
 * Lists the compiler passes in the order they run, from WAITING through parsing, symbol building,
 * resolution, validation and reference collection to emission. Each stage except WAITING wraps a
 * CompilerOperation that applies one visitor or CodeUnit method to a code unit using the shared
 * CompilerContext. getNext and getPrevious step by ordinal, so declaration order is pipeline
 * order, and reordering the constants changes which pass follows which.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.semantic.ast.visitor.MemberVisitor;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.ast.visitor.SymbolVisitor;
import apex.jorje.semantic.ast.visitor.TypeResolveVisitor;
import apex.jorje.semantic.ast.visitor.reference.ReferenceVisitor;

import java.util.Map;

public enum CompilerStage {
    WAITING,
    
    PARSE (new CompilerOperation() { @Override public void invoke(CompilerContext context, CodeUnit codeUnit) {
        codeUnit.parse();
    }}),

    REPARSE (new CompilerOperation() { @Override public void invoke(CompilerContext context, CodeUnit codeUnit) {
        // Reparsing happens only when updateVersion reports a change, but the unit is reported as
        // parsed to the symbol provider either way.
        if (codeUnit.updateVersion()) {
            codeUnit.reparse();
        }
        context.getSymbolResolver().getSymbolProvider().reportParsed(codeUnit);
    }}),

    SYMBOLS (new CompilerOperation() {
        // Enum constants are single instances, so this visitor, like those in TYPE_RESOLVE and
        // MEMBER, is shared by every code unit and every CompilerContext. PARENT, BRIDGE and LOCAL
        // take their visitors from the context instead.
        private final SymbolVisitor symbolVisitor = new SymbolVisitor();

        @Override public void invoke(CompilerContext context, CodeUnit codeUnit) {
            codeUnit.traverse(symbolVisitor, SymbolScope.create(context, codeUnit));
            // Only units without errors enter the type-to-unit map, so REFERENCES can link
            // dependencies only to types that compiled without errors.
            if (codeUnit.getErrors().isEmpty()) {
                context.addTypeInfoCodeUnit(codeUnit.getType(), codeUnit);
            }
        }
    }),

    PARENT (new CompilerOperation() { @Override public void invoke(CompilerContext context, CodeUnit codeUnit) {
        codeUnit.traverse(context.getParentVisitor(), SymbolScope.create(context, codeUnit));
    }}),

    TYPE_RESOLVE (new CompilerOperation() {
        private final TypeResolveVisitor typeResolveVisitor = new TypeResolveVisitor();

        @Override public void invoke(CompilerContext context, CodeUnit codeUnit) {
            codeUnit.traverse(typeResolveVisitor, SymbolScope.create(context, codeUnit));
        }
    }),

    MEMBER (new CompilerOperation() {
        private final MemberVisitor memberVisitor = new MemberVisitor();

        @Override public void invoke(CompilerContext context, CodeUnit codeUnit) {
            codeUnit.traverse(memberVisitor, SymbolScope.create(context, codeUnit));
        }
    }),

    BRIDGE (new CompilerOperation() { @Override public void invoke(CompilerContext context, CodeUnit codeUnit) {
        codeUnit.traverse(context.getBridgeVisitor(), SymbolScope.create(context, codeUnit));
    }}),

    LOCAL (new CompilerOperation() { @Override public void invoke(CompilerContext context, CodeUnit codeUnit) {
        codeUnit.traverse(context.getLocalVisitor(), SymbolScope.create(context, codeUnit));
    }}),

    VALIDATE (new CompilerOperation() { @Override public void invoke(CompilerContext context, CodeUnit codeUnit) {
        codeUnit.validate(context.getSymbolResolver());
    }}),

    ADDITIONAL_VALIDATE (new CompilerOperation() { @Override public void invoke(CompilerContext context, CodeUnit codeUnit) {
        if (context.getAdditionalPassVisitor() != null) {
            codeUnit.additionalValidate(context.getAdditionalPassVisitor());
        }
    }}),

    REFERENCES (new CompilerOperation() { @Override public void invoke(CompilerContext context, CodeUnit codeUnit) {
        // Units with errors get no reference map. The visitor receives the whole type-to-unit map
        // filled by SYMBOLS so it can tie references to other code units.
        if (codeUnit.getErrors().isEmpty()) {
            ReferenceVisitor referenceVisitor = new ReferenceVisitor(codeUnit.getType(), (Map) context.getTypeInfoToCodeUnit());
            codeUnit.traverse(referenceVisitor, SymbolScope.create(context, codeUnit));
            codeUnit.setReferences(referenceVisitor.getReferenceDependencyMap());
        }
    }}),

    EMIT (new CompilerOperation() { @Override public void invoke(CompilerContext context, CodeUnit codeUnit) {
        codeUnit.emit(context.getEmitter());
    }});

    private final CompilerOperation operation;

    /**
     * WAITING uses this constructor because it has no operation, and getOperation asserts against
     * being called on such a stage.
     */
    CompilerStage() { this(null); }
    CompilerStage(CompilerOperation operation) {
        this.operation = operation;
    }

    CompilerOperation getOperation() {
        assert operation != null : "trying to operate a stage with no operation: " + this;
        return operation;
    }

    CompilerStage getPrevious() {
        // For example, TYPE_RESOLVE has ordinal 5, so its previous stage is PARENT at ordinal 4.
        // On WAITING the index is -1: the assert rejects it, or, with assertions off, indexing
        // values() throws ArrayIndexOutOfBoundsException.
        int targetOrdinal = this.ordinal() - 1;
        assert targetOrdinal >= 0;
        return CompilerStage.values()[targetOrdinal];
    }

    CompilerStage getNext() {
        int targetOrdinal = this.ordinal() + 1;
        // null marks that no stage follows EMIT.
        if (targetOrdinal >= CompilerStage.values().length) { return null; }
        return CompilerStage.values()[targetOrdinal];
    }
}
