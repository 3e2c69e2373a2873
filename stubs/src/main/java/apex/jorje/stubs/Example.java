package apex.jorje.stubs;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.visitor.AdditionalPassScope;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.reference.ExternalDependency;
import apex.jorje.semantic.ast.visitor.reference.ReferenceInfo;
import apex.jorje.semantic.compiler.ApexCompiler;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.CompilationInput;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.parser.ApexParser;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the host's part in a compile: the example behind the README's command. It compiles
 * the files named on its command line (.cls and .trigger files together as named units, each .apex
 * file as an anonymous block), resolving other classes on demand from the .cls files of their
 * folders, with the schema, access settings and query checks of this package. It prints each error
 * as file:line:column: message, or else each compiled type with its bytecode size, its inner types
 * and trigger details, and the external references of the units. The bytecode is not run. Exit
 * status 1 when there are errors.
 */
public final class Example {

    private Example() {
    }

    public static void main(String[] args) throws IOException {
        if (args.length == 0) {
            System.err.println("usage: Example file.cls|file.trigger|file.apex ...");
            System.exit(2);
        }
        List<Path> files = Lists.newArrayList();
        for (String arg : args) {
            files.add(Paths.get(arg));
        }
        boolean failed = false;
        for (Run run : compile(files, Schema.loadDefault(), null)) {
            failed |= run.print(System.out);
        }
        System.exit(failed ? 1 : 0);
    }

    /**
     * One compiler run for the named units, then one for each anonymous block.
     */
    public static List<Run> compile(List<Path> files, Schema schema, AstVisitor<AdditionalPassScope> additionalPass)
            throws IOException {
        List<Path> named = Lists.newArrayList();
        ImmutableList.Builder<Run> runs = ImmutableList.builder();
        for (Path file : files) {
            if (!file.toString().endsWith(".apex")) {
                named.add(file);
            }
        }
        if (!named.isEmpty()) {
            runs.add(new Run(named, ApexParser.Type.NAMED, schema, additionalPass));
        }
        for (Path file : files) {
            if (file.toString().endsWith(".apex")) {
                runs.add(new Run(ImmutableList.of(file), ApexParser.Type.ANONYMOUS, schema, additionalPass));
            }
        }
        return runs.build();
    }

    static String baseName(Path file) {
        String name = file.getFileName().toString();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /**
     * One compilation: the compiler, its units (those given first, then those attached on demand)
     * and the file each came from.
     */
    public static final class Run {
        private final ApexCompiler compiler;
        private final FolderSymbolProvider provider;
        private final Map<SourceFile, Path> givenFiles = Maps.newIdentityHashMap();
        private final List<CodeUnit> units;

        Run(List<Path> files, ApexParser.Type parserType, Schema schema, AstVisitor<AdditionalPassScope> additionalPass)
                throws IOException {
            List<SourceFile> sources = Lists.newArrayList();
            for (Path file : files) {
                SourceFile source = SourceFile.builder()
                        .setBody(new String(Files.readAllBytes(file), StandardCharsets.UTF_8))
                        .setKnownName(baseName(file))
                        .build();
                givenFiles.put(source, file);
                sources.add(source);
            }
            Set<Path> folders = Sets.newLinkedHashSet();
            for (Path file : files) {
                folders.add(file.getParent());
            }
            provider = new FolderSymbolProvider(folders, schema);
            compiler = ApexCompiler.builder()
                    .setInput(new CompilationInput(sources, provider, new SettingsAccessEvaluator(),
                            new SchemaQueryValidator(schema), additionalPass))
                    .setParserType(parserType)
                    .build();
            units = compiler.compile();
        }

        public List<CodeUnit> getUnits() {
            return units;
        }

        public Path getFile(CodeUnit unit) {
            Path file = givenFiles.get(unit.getSourceFile());
            return file != null ? file : provider.getAttachedFile(unit.getSourceFile());
        }

        /**
         * Every error of every unit, as file:line:column: message.
         */
        public List<String> getErrors() {
            List<String> errors = Lists.newArrayList();
            for (CodeUnit unit : units) {
                for (CompilationException error : unit.getErrors().get()) {
                    errors.add(getFile(unit) + ":" + position(error.getLoc()) + ": " + error.getError());
                }
            }
            return errors;
        }

        /**
         * The external references of the units (ApexCompiler.getReferences), one line each:
         * referring type -> referenced type[.member] [reference type] [DML operation] at
         * line:column. Only for runs with no errors.
         */
        public List<String> getReferences() {
            List<String> lines = Lists.newArrayList();
            for (ListMultimap<TypeInfo, ExternalDependency> references : compiler.getReferences()) {
                for (Map.Entry<TypeInfo, ExternalDependency> reference : references.entries()) {
                    lines.add(reference.getKey().getApexName() + " -> " + describe(reference.getValue()));
                }
            }
            return lines;
        }

        /**
         * Prints the errors, or else the outputs and references; true when there were errors.
         */
        public boolean print(PrintStream out) {
            List<String> errors = getErrors();
            if (!errors.isEmpty()) {
                for (String error : errors) {
                    out.println(error);
                }
                return true;
            }
            for (CodeUnit unit : units) {
                CompilationOutput output = unit.getOutput();
                out.println(getFile(unit) + ": " + describe(output));
                for (CompilationOutput inner : output.getInnerOutputs().values()) {
                    out.println("  inner " + describe(inner));
                }
                if (output.getTriggerInfo() != null) {
                    out.println("  trigger on " + output.getTriggerInfo().getEntityTypeInfo().getApexName()
                            + " " + output.getTriggerInfo().getUsages());
                }
            }
            out.println("references:");
            for (String reference : getReferences()) {
                out.println("  " + reference);
            }
            return false;
        }

        private static String describe(CompilationOutput output) {
            return output.getType().getApexName() + " (" + output.getBytes().length + " bytes)";
        }

        private static String describe(ExternalDependency dependency) {
            StringBuilder text = new StringBuilder(dependency.getTypeInfo().getApexName());
            ReferenceInfo info = dependency.getReferenceInfo();
            if (info.getVariable() != null) {
                text.append('.').append(info.getVariable().getName());
            }
            if (info.getReferenceType() != null) {
                text.append(' ').append(info.getReferenceType());
            }
            if (info.getDmlOperation() != null) {
                text.append(' ').append(info.getDmlOperation());
            }
            return text.append(" at ").append(position(dependency.getLoc())).toString();
        }

        private static String position(Loc loc) {
            return loc instanceof Loc.RealLoc
                    ? ((Loc.RealLoc) loc).line + ":" + ((Loc.RealLoc) loc).column
                    : "0:0";
        }
    }
}
