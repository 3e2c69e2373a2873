package apex.jorje.semantic.compiler;

import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.visitor.reference.ExternalDependency;
import apex.jorje.semantic.compiler.parser.ApexParser;
import apex.jorje.semantic.compiler.parser.ApexParsers;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Queues;

import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Queue;

/**
 * A compiler that is invoked with {@link CompilationInput}
 * and produces {@link CodeUnit CodeUnits} as output.
 */
public class ApexCompiler implements Compiler, CompilerService {

    private final CompilationInput input;
    private final ApexParser originalParser;
    private final ApexParser additionalParser;
    private final EnumMap<CompilerStage, Queue<CodeUnit>> stagesToUnits;
    private final CompilerContext compilerContext;

    private List<CodeUnit> allUnits;

    private ApexCompiler(Builder builder) {
        this.input = builder.input;
        this.originalParser = builder.parser;
        this.additionalParser = builder.additionalParser;

        stagesToUnits = Maps.newEnumMap(CompilerStage.class);
        for (CompilerStage stage : CompilerStage.values()) {
            // Every stage gets a queue up front, so get(stage) below never returns null.
            stagesToUnits.put(stage, Queues.<CodeUnit>newLinkedBlockingQueue());
        }

        compilerContext = new CompilerContext(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    private List<CodeUnit> toCodeUnit(ApexParser parser, Collection<SourceFile> sources) {
        ImmutableList.Builder<CodeUnit> builder = ImmutableList.builder();
        for (SourceFile source : sources) {
            builder.add(new CodeUnit(parser, source));
        }
        return builder.build();
    }

    public CompilationInput getInput() {
        return input;
    }

    public CompilerContext getCompilerContext() {
        return compilerContext;
    }

    @Override
    public List<CodeUnit> compile() {
        // allUnits is set only here; attachAdditionalSource and the error and reference getters
        // expect compile() to have run first.
        assert (allUnits == null); // Compilation should be invoked only once

        allUnits = Lists.newArrayList(toCodeUnit(originalParser, input.getSourceFiles()));
        stagesToUnits.get(CompilerStage.WAITING).addAll(allUnits);

        compile(CompilerStage.EMIT);
        // After all units reach EMIT the emitter must hold no pending output.
        compilerContext.getEmitter().assertEmpty();

        return allUnits;
    }

    /**
     * Compiles all inputs until the given ensureCompletedStage has been completed on all
     * input units.
     *
     * For example, if the ensureCompletedStage is {@link CompilerStage#PARSE PARSE},
     * then all the inputs that an instance of this compiler holds are parsed but not
     * validated. Note that the general expectation is that the callers pass the next
     * stage that they need according to their {@link CompilerWorkType}.
     *
     * @param ensureCompletedStage
     */
    public void compile(CompilerStage ensureCompletedStage) {

        // Each nested compile run gets its own local context, popped even when a stage throws,
        // because attachAdditionalSource can re-enter compile.
        compilerContext.getLocalContexts().push(new CompilerContext.LocalContext());
        try {
            while (processNext(ensureCompletedStage)) {/* processNext has side effects*/}
        } finally {
            compilerContext.getLocalContexts().pop();
        }
    }

    @Override
    public TypeInfo attachAdditionalSource(SymbolResolver symbolResolver,
                                           SourceFile sourceFile,
                                           String fullNameLower) {

        CodeUnit newCodeUnit = new CodeUnit(additionalParser, sourceFile);

        allUnits.add(newCodeUnit);
        stagesToUnits.get(CompilerStage.WAITING).add(newCodeUnit);

        // A new unit is brought up only to the stage before the one currently running, so the
        // caller's stage can finish on it without running that stage twice.
        compile(compilerContext.getCurrentStages().peek().getPrevious());

        // A name with no '$' is a top-level type and is the unit's own type; other names are
        // looked up through the resolver after compilation.
        if (fullNameLower.lastIndexOf('$') == -1) {
            // A unit that failed to parse has no type; its errors stay on its own unit.
            return newCodeUnit.getNode() == Compilation.INVALID ? null : newCodeUnit.getType();
        }

        return symbolResolver.get(fullNameLower);
    }

    /**
     * Processes a single operation on a single {@link CodeUnit} in the highest possible
     * {@link CompilerStage}, up to but not including the one that is passed in.

     * @param ensureCompletedStage The first stage that should *not* be completed since all others leading up to it have.
     * @return True if successfully processed an operation, otherwise, false.
     */
    private boolean processNext(CompilerStage ensureCompletedStage) {

        // WAITING is the first stage, so there is nothing before it to complete.
        if (ensureCompletedStage == CompilerStage.WAITING) {
            return false;
        }

        // Find first non-empty, process item and break out to handle next tick.
        CompilerStage[] values = CompilerStage.values();
        // Stages are scanned from the earliest, so lagging units are always advanced before any
        // unit moves further along.
        for (CompilerStage stage : values) {

            // Nothing to process.
            if (stage == ensureCompletedStage) {
                // Reaching the target stage means every earlier queue is empty.
                return false;
            }

            // Pick an item and process it.
            if (!stagesToUnits.get(stage).isEmpty()) {
                CodeUnit unitToProcess = stagesToUnits.get(stage).poll();

                CompilerStage nextStage = stage.getNext();
                assert (nextStage != null);

                // The stage being entered is recorded so code reached from the operation can see
                // which stage is running.
                compilerContext.getCurrentStages().push(nextStage);
                try {
                    nextStage.getOperation().invoke(compilerContext, unitToProcess);
                } finally {
                    compilerContext.getCurrentStages().pop();
                }

                // A unit whose operation throws is already off its old queue and is not put on the
                // next one.
                stagesToUnits.get(nextStage).add(unitToProcess);
                return true;
            }
        }

        // Only reachable if ensureCompletedStage is missing from the stage list, for example when
        // it is null.
        assert false : "We should never get here.";
        return false;
    }

    public List<CompilationOutput> compileThrowErrors() {
        List<CodeUnit> units = compile();
        throwErrorsIfAny();
        return FluentIterable.from(units).transform(CodeUnit.TO_OUTPUT).toList();
    }

    public Iterable<CompilationException> getErrors() {
        return Iterables.concat(FluentIterable.from(allUnits).transform(CodeUnit.TO_ERRORS));
    }

    public void throwErrorsIfAny() {
        Iterable<CompilationException> errors = getErrors();
        if (!Iterables.isEmpty(errors)) {
            // Only the first error across all units is thrown; the rest can be read through
            // getErrors.
            throw Iterables.get(errors, 0);
        }
    }

    public Iterable<ListMultimap<TypeInfo, ExternalDependency>> getReferences() {
        return FluentIterable.from(allUnits)
                .filter(CodeUnit.HAS_REFERENCES)
                .transform(CodeUnit.TO_REFERENCES);
    }

    public static class Builder {

        private CompilationInput input;
        private ApexParser parser = ApexParsers.get(ApexParser.Type.NAMED);
        /**
         * Additional sources always use the named parser, whatever parser type was set for the
         * main input.
         */
        private final ApexParser additionalParser = ApexParsers.get(ApexParser.Type.NAMED);

        private Builder() {}

        public ApexCompiler build() {
            assert input != null;
            return new ApexCompiler(this);
        }

        public Builder setInput(CompilationInput input) {
            this.input = input;
            return this;
        }

        public Builder setParserType(ApexParser.Type parserType) {
            this.parser = ApexParsers.get(parserType);
            return this;
        }
    }
}
