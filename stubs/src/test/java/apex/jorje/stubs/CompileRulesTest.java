/*
 * Each test writes Apex units into a temporary folder through errors(), which compiles only the
 * first unit with the default Schema and no extra pass, while the rest are only written to the
 * folder; it then strips the folder prefix plus one separator from each error, so expected strings
 * start at the file name. The expected lists fix both message text and order. Two tests go further
 * and recompile the already written C.cls to read the emitted bytes with ASM: once through
 * CheckClassAdapter, to check that the class is well formed, and once into a ClassNode, to count
 * calls to getSt inside m, where two calls show that the compound assignment and the increment
 * each evaluated their receiver once. errors() expects names and bodies in pairs, so an odd count
 * fails on the missing body.
 */
package apex.jorje.stubs;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.util.CheckClassAdapter;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The rules the compile jobs rest on (conversions, overloads, static and flow context, visibility and
 * the schema), each checked through the example's setup on small units.
 */
public class CompileRulesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the units (class name, body lines) and compiles the first; its errors without the folder.
     */
    private List<String> errors(String... units) throws IOException {
        List<Path> files = Lists.newArrayList();
        for (int i = 0; i < units.length; i += 2) {
            Path file = folder.getRoot().toPath().resolve(units[i] + ".cls");
            Files.write(file, units[i + 1].getBytes(StandardCharsets.UTF_8));
            files.add(file);
        }
        Example.Run run = Iterables.getOnlyElement(Example.compile(files.subList(0, 1), Schema.loadDefault(), null));
        List<String> errors = Lists.newArrayList();
        for (String error : run.getErrors()) {
            errors.add(error.substring(folder.getRoot().toString().length() + 1));
        }
        return errors;
    }

    @Test
    public void assignmentsWidenButDoNotNarrowAndTypeArgumentsMustMatch() throws IOException {
        assertEquals(ImmutableList.of(
                "C.cls:4:17: Illegal assignment from Long to Integer",
                "C.cls:7:16: Illegal assignment from Object to String",
                "C.cls:12:23: Illegal assignment from List<Long> to List<Integer>"),
                errors("C", "public class C {\n    void m() {\n        Long l = 5;\n        Integer i = l;\n"
                        + "        Decimal d = i;\n        Object o = 'x' + 1;\n        String s = o;\n"
                        + "        String t = (String) o;\n        INTEGER Count = 1;\n        count++;\n"
                        + "        List<Object> objects = new List<String>();\n        List<Integer> ints = new List<Long>();\n"
                        + "        ints = new List<Integer>();\n    }\n}\n"));
    }

    @Test
    public void overloadsTakeTheClosestSignatureOrAreAmbiguous() throws IOException {
        assertEquals(ImmutableList.of(
                "C.cls:7:9: Ambiguous method signature: void f(Integer, Integer)",
                "C.cls:9:9: Method does not exist or incorrect signature: g(String) from the type C"),
                errors("C", "public class C {\n    static void f(Long a, Integer b) {}\n    static void f(Integer a, Long b) {}\n"
                        + "    static void g(Long a) {}\n    static void g(Decimal a) {}\n    static void m() {\n"
                        + "        f(1, 1);\n        g(1);\n        g('1');\n    }\n"
                        + "    static void h(Long a, Integer b) {}\n    static void h(Integer a, Long b) {}\n"
                        + "    static void h(Integer a, Integer b) {}\n    static void n() {\n        h(1, 1);\n    }\n}\n"));
    }

    @Test
    public void staticAndFlowContextAreChecked() throws IOException {
        assertEquals(ImmutableList.of(
                "C.cls:4:17: methods marked Future must also be static",
                "C.cls:6:9: Non-static variable field cannot be referenced from a static context in C",
                "C.cls:7:9: Break statement must be in a loop",
                "C.cls:11:9: Unreachable statement",
                "C.cls:15:9: Unreachable statement"),
                errors("C", "public class C {\n    Integer field;\n    @future\n    public void later() {}\n"
                        + "    static void m() {\n        field = 2;\n        break;\n    }\n"
                        + "    Integer r() {\n        return 1;\n        Integer x = 2;\n    }\n"
                        + "    void v() {\n        return;\n        Integer y = 2;\n    }\n}\n"));
    }

    @Test
    public void declarationsAndConstructorCallsAreChecked() throws IOException {
        assertEquals(ImmutableList.of(
                "C.cls:9:17: Duplicate variable: x",
                "C.cls:10:33: Duplicate variable: e",
                "C.cls:5:14: Cannot reference f before the constructor has been called"),
                errors("C", "public class C {\n    Integer f;\n    C(Integer i) {}\n    C() {\n        this(f);\n    }\n"
                        + "    void m(Integer e) {\n        Integer x = 1;\n        Integer x = 2;\n"
                        + "        try {} catch (Exception e) {}\n    }\n}\n"));
    }

    @Test
    public void inheritedMembersResolveAndUnresolvedParentsAreReported() throws IOException {
        assertEquals(ImmutableList.of(), errors("C", "public class C implements I2 {\n"
                + "    public Integer one() { return 1; }\n    public Integer two() { return 2; }\n"
                + "    public Integer run() { I2 x = new C(); return x.one() + x.two(); }\n}\n",
                "I1", "public interface I1 { Integer one(); }\n",
                "I2", "public interface I2 extends I1 { Integer two(); }\n"));
        assertEquals(ImmutableList.of(), errors("K", "public class K {\n"
                + "    public override String toString() { return 'K'; }\n"
                + "    public static String f(SObject record) {\n        K k = new K();\n"
                + "        return k.toString() + k.hashCode() + k.equals(k) + record.Id;\n    }\n}\n"));
        assertEquals(ImmutableList.of(
                "A.cls:2:5: Exception class names must end with 'Exception': A.MyEx",
                "A.cls:3:34: Method does not exist or incorrect signature: getMessage() from the type A.MyEx"),
                errors("A", "public class A {\n    public class MyEx extends Exception {}\n"
                        + "    public String run() { return new MyEx().getMessage(); }\n}\n"));
    }

    @Test
    public void aClassWithErrorsInAnotherFileIsReportedThere() throws IOException {
        assertEquals(ImmutableList.of("A.cls:3:9: Invalid type: B", "B.cls:2:42: Unexpected token '}'."),
                errors("A", "public class A {\n    void m() {\n        B b = new B();\n    }\n}\n",
                        "B", "public class B {\n    public static Integer f() { return 1 }\n}\n"));
    }

    @Test
    public void builtInMethodsRunTheirValidators() throws IOException {
        assertEquals(ImmutableList.of("P.cls:6:9: Invalid argument of type List<Integer> for putAll on Map<String, Integer>"),
                errors("P", "public class P {\n    public static void f(List<Account> accs, List<Integer> ints) {\n"
                        + "        Map<Id, Account> m = new Map<Id, Account>();\n        m.putAll(accs);\n"
                        + "        Map<String, Integer> mi = new Map<String, Integer>();\n        mi.putAll(ints);\n    }\n}\n"));
    }

    @Test
    public void visibilityAndSchemaAreChecked() throws IOException {
        assertEquals(ImmutableList.of(
                "A.cls:3:9: Method is not visible: void hidden()",
                "A.cls:4:47: Field does not exist: Missing__c on Account",
                "A.cls:5:35: Field does not exist: Foo on Account",
                "A.cls:6:9: Method does not exist or incorrect signature: put(String, String) from the type Map<String, Integer>",
                "A.cls:8:9: Invalid field for upsert, it must be an external ID or the Id field: name"),
                errors("A", "public class A {\n    void m() {\n        B.hidden();\n"
                                + "        Account acc = new Account(Name = 'n', Missing__c = 1);\n"
                                + "        List<Account> a = [SELECT Foo FROM Account];\n"
                                + "        new Map<String, Integer>().put('a', 'b');\n"
                                + "        upsert acc Id;\n        upsert acc Name;\n    }\n}\n",
                        "B", "public class B {\n    private static void hidden() {}\n}\n"));
    }

    @Test
    public void codeEmittedOnEveryWayOutOfATryOrIntoEveryConstructorIsWellFormed() throws IOException {
        assertEquals(ImmutableList.of(), errors("C", "public class C {\n    Integer b;\n"
                + "    { if (b == null) { b = 1; } else { b = 2; } }\n    public C() {}\n    public C(Integer x) {}\n"
                + "    public Integer go(Integer x) {\n        try { if (x == 1) return 1; }\n"
                + "        finally { if (x > 5) { b = 3; } else { b = 5; } }\n        return b;\n    }\n}\n"));
        Example.Run run = Iterables.getOnlyElement(Example.compile(
                ImmutableList.of(folder.getRoot().toPath().resolve("C.cls")), Schema.loadDefault(), null));
        new ClassReader(run.getUnits().get(0).getOutput().getBytes()).accept(new CheckClassAdapter(new ClassWriter(0)), 0);
    }

    @Test
    public void compoundAssignmentEvaluatesItsReceiverOnce() throws IOException {
        assertEquals(ImmutableList.of(), errors("C", "public class C {\n    public Integer n = 0;\n"
                + "    public static C getSt() { return new C(); }\n"
                + "    public static void m() { getSt().n += 1; Integer v = getSt().n++; }\n}\n"));
        ClassNode node = new ClassNode();
        new ClassReader(Iterables.getOnlyElement(Example.compile(ImmutableList.of(folder.getRoot().toPath().resolve("C.cls")),
                Schema.loadDefault(), null)).getUnits().get(0).getOutput().getBytes()).accept(node, 0);
        int calls = 0;
        for (MethodNode method : node.methods) {
            for (AbstractInsnNode insn : method.instructions) {
                if (method.name.equals("m") && insn instanceof MethodInsnNode && ((MethodInsnNode) insn).name.equals("getSt")) {
                    calls++;
                }
            }
        }
        assertEquals(2, calls);
    }
}
