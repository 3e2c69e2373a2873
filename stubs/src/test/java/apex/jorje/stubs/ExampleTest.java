/*
 * Tests compile one file at a time with the default Schema through compile(), optionally adding a
 * package-validator pass, and read the errors, units, outputs and references of the single
 * Example.Run. compileSample loads a unit from the samples resources and requires it to compile
 * with no errors. Faulty units are written into a temporary folder, and their errors are compared
 * in full, prefixed with the file path. Emitted bytes are checked by passing them through ASM's
 * CheckClassAdapter. The Greeter sample shows that a referenced Formatter unit is compiled too and
 * listed after the file asked for.
 */
package apex.jorje.stubs;

import apex.jorje.semantic.ast.visitor.PackageValidatorAdditionalCompilationVerificationVisitor;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.compiler.TriggerUsage;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.util.CheckClassAdapter;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import static org.hamcrest.CoreMatchers.hasItems;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The compile jobs, each through the example's setup (the host's stand-ins in this package), on the
 * sample units in src/test/resources/apex/jorje/stubs/samples.
 */
public class ExampleTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static Path sample(String name) throws URISyntaxException {
        return Paths.get(ExampleTest.class.getResource("samples/" + name).toURI());
    }

    private static Example.Run compile(Path file, PackageValidatorAdditionalCompilationVerificationVisitor pass)
            throws IOException {
        return Iterables.getOnlyElement(Example.compile(ImmutableList.of(file), Schema.loadDefault(), pass));
    }

    private static Example.Run compileSample(String name) throws Exception {
        Example.Run run = compile(sample(name), null);
        assertEquals(ImmutableList.of(), run.getErrors());
        return run;
    }

    private static String errorsOf(Path file) throws IOException {
        return String.join("\n", compile(file, null).getErrors());
    }

    @Test
    public void classCompilesAndEveryEmittedClassIsWellFormed() throws Exception {
        CompilationOutput output = compileSample("Shapes.cls").getUnits().get(0).getOutput();
        List<CompilationOutput> outputs = Lists.newArrayList(output);
        outputs.addAll(output.getInnerOutputs().values());
        assertEquals(3, outputs.size());
        // The built-in library's methods, emitted as calls on the runtime's classes.
        outputs.add(compileSample("Library.cls").getUnits().get(0).getOutput());
        for (CompilationOutput emitted : outputs) {
            new ClassReader(emitted.getBytes()).accept(new CheckClassAdapter(new ClassWriter(0)), 0);
        }
    }

    @Test
    public void faultyUnitsGiveTheirErrorsWithPosition() throws IOException {
        String[][] cases = {
                {"Integer x = y;", "3:21: Variable does not exist: y"},
                {"Widget w;", "3:9: Invalid type: Widget"},
                {"Integer i = 'text';", "3:17: Illegal assignment from String to Integer"},
                {"missing(1);", "3:9: Method does not exist or incorrect signature: missing(Integer) from the type E"},
                {"Integer i = ;", "3:21: Unexpected token ';'."},
                {"System.Nope.Inner.run();", "3:9: Variable does not exist: System"},
        };
        for (String[] c : cases) {
            Path file = folder.getRoot().toPath().resolve("E.cls");
            write(file, "public class E {\n    public void m() {\n        " + c[0] + "\n    }\n}\n");
            assertEquals(file + ":" + c[1], errorsOf(file));
        }
        Path noReturn = write(folder.getRoot().toPath().resolve("R.cls"),
                "public class R {\n    public Integer m() {\n        Integer i = 1;\n    }\n}\n");
        assertEquals(noReturn + ":2:20: Missing return value of type: Integer", errorsOf(noReturn));
        Path duplicate = write(folder.getRoot().toPath().resolve("D.cls"),
                "public class D {\n    Integer count;\n    String count;\n}\n");
        assertEquals(duplicate + ":3:12: Duplicate field: count", errorsOf(duplicate));
    }

    @Test
    public void triggerCompilesWithTriggerInfo() throws Exception {
        CompilationOutput output = compileSample("AccountTrigger.trigger").getUnits().get(0).getOutput();
        assertEquals("Account", output.getTriggerInfo().getEntityTypeInfo().getApexName());
        assertEquals(ImmutableList.of(TriggerUsage.BEFORE_INSERT), output.getTriggerInfo().getUsages());
    }

    @Test
    public void anonymousBlockCompiles() throws Exception {
        assertTrue(compileSample("hello.apex").getUnits().get(0).getOutput().getBytes().length > 0);
    }

    @Test
    public void classFromAnotherFileIsResolvedOnDemand() throws Exception {
        Example.Run run = compileSample("Greeter.cls");
        List<String> files = Lists.newArrayList();
        for (CodeUnit unit : run.getUnits()) {
            files.add(run.getFile(unit).getFileName().toString());
            assertTrue(unit.getOutput().getBytes().length > 0);
        }
        assertEquals(ImmutableList.of("Greeter.cls", "Formatter.cls"), files);
    }

    @Test
    public void referencesListExternalTypesAndMembers() throws Exception {
        assertThat(compileSample("Greeter.cls").getReferences(), hasItems(
                "Greeter -> Account at 2:19",
                "Greeter -> Account.Industry STORE at 0:0",
                "Greeter -> Account LOAD UPDATE at 4:9",
                "Greeter -> Formatter at 5:16",
                "Greeter -> Account.Name LOAD at 0:0"));
    }

    @Test
    public void packageValidatorPassReportsItsError() throws Exception {
        Path widgets = sample("Widgets.cls");
        assertEquals(ImmutableList.of(), compile(widgets, null).getErrors());
        assertEquals(ImmutableList.of(widgets + ":3:9: " + I18nSupport.getLabel("explicit.unmanaged")),
                compile(widgets, new PackageValidatorAdditionalCompilationVerificationVisitor(
                        Namespaces.parse("acme"), false)).getErrors());
        Path categories = write(folder.getRoot().toPath().resolve("Cat.cls"),
                "public class Cat {\n    public void m() {\n        Schema.describeDataCategoryGroups(null);\n"
                        + "        schema.DescribeDataCategoryGroups(null);\n    }\n}\n");
        assertThat(compile(categories, new PackageValidatorAdditionalCompilationVerificationVisitor(Namespaces.EMPTY, true))
                .getErrors(), hasItems(categories + ":3:9: " + I18nSupport.getLabel("export.data.category"),
                        categories + ":4:9: " + I18nSupport.getLabel("export.data.category")));
    }

    private static Path write(Path file, String text) throws IOException {
        return Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }
}
