/*
 * Compiles a parsed enum declaration into a node whose members are all built in the constructor:
 * fields made by FieldFactory from the declared constants, and seven synthesized methods (class
 * initializer, constructor, values, valueOf, ordinal, equals, hashCode), each with a hand-written
 * bytecode body. traverse, validate and emit all walk the modifiers, the fields, the methods and
 * then additionalInfo, with this node pushed on a scope or type stack and popped in a finally
 * block. The class initializer and values both read the enums list, so the constant at index i
 * gets ordinal i and values lists constants in declaration order. emit writes everything into a
 * fresh class writer and stores the resulting bytes as this node's output.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.EnumDecl;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.AstNodeUtil;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TypeStack;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.FieldFactory;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.rule.AnnotationRuleUtil;
import apex.jorje.semantic.ast.statement.SimpleStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ClassMethods;
import apex.jorje.semantic.bcl.EnumMethods;
import apex.jorje.semantic.bcl.ListMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;

import com.google.common.collect.ImmutableList;

import org.objectweb.asm.Opcodes;

import java.util.Collection;
import java.util.List;

public class UserEnum extends Compilation {
    /**
     * Parsed declaration; its members supply the constants, and its name location backs getLoc and
     * the identifier error in validate.
     */
    private final EnumDecl body;
    private final TypeInfo enumType;
    /**
     * The declared type modifiers plus FINAL and STATIC, built from a copy; handed to the enum
     * fields and reused as the modifiers of the generated values method.
     */
    private final ModifierGroup enumModifiers;

    /**
     * Constant names in declaration order with nulls removed; a position in this list becomes that
     * constant's ordinal in the class initializer, and the same order drives values.
     */
    private final List<Identifier> enums;
    private final List<Field> fields;
    private final List<Method> methods;
    /**
     * Built only from the defining type; handled last in traverse, validate and emit.
     */
    private final AdditionalInfo additionalInfo;

    /**
     * Every member is created eagerly here, so the field and method lists are fixed before any
     * traverse, validate or emit call.
     */
    public UserEnum(SourceFile source, AstNode definingNode, CompilationUnit.EnumDeclUnit compilationUnit) {
        this.body = compilationUnit.body;
        this.enumType = StandardTypeInfoImpl.builder()
                .setFileBase(source, AstNodeUtil.getDefiningType(definingNode), compilationUnit).build();
        this.enumModifiers = enumType.getModifiers().copy()
                .addModifiers(ModifierTypeInfos.FINAL, ModifierTypeInfos.STATIC).build();

        // filterNotNull drops null entries, so no constant is built for them; with no constants
        // the class initializer emits nothing and values returns an empty list.
        Collection<Identifier> members = AstNodeFactory.filterNotNull(body.members.values);
        this.enums = ImmutableList.copyOf(members);
        this.fields = FieldFactory.createEnumFields(this, enumModifiers, members);

        // This order is the traversal, validation and emission order of the methods.
        this.methods = ImmutableList.of(
                createClinit(), createInit(),
                createValues(), createValueOf(), createOrdinal(),
                createEquals(), createHashCode()
        );

        this.additionalInfo = AdditionalInfo.builder().setDefiningType(enumType).build();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Pushing before visit and popping in finally keeps the scope balanced even if a child
        // throws.
        scope.push(this);
        try {
            // A false result from visit skips all children, but visitEnd still runs.
            if (visitor.visit(this, scope)) {
                enumType.getModifiers().traverse(visitor, scope);

                for (Field field : fields) {
                    field.traverse(visitor, scope);
                }
                for (Method method : methods) {
                    method.traverse(visitor, scope);
                }

                additionalInfo.traverse(visitor, scope);
            }
            visitor.visitEnd(this, scope);
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);
        try {
            // The modifier and identifier checks run first; if this node is marked invalid at that
            // point, validate returns before any member is checked, so member errors are not
            // reported for such an enum.
            scope.getErrors().addIfError(this, AnnotationRuleUtil.validateHasTopLevelModifiers(this));
            // The identifier error is attached to the enum name's location, and whether the type
            // is top level is passed to the validator.
            scope.getErrors().addIfError(this, body.name.loc,
                    IdentifierValidator.get().validate(
                            enumType, body.name, IdentifierValidator.Type.ENUM,
                            TypeInfoUtil.isTopLevel(enumType)));
            if (scope.getErrors().isInvalid(this)) {
                return;
            }

            for (Field field : fields) {
                field.validate(symbols, scope);
            }
            for (Method method : methods) {
                method.validate(symbols, scope);
            }
            additionalInfo.validate(symbols, scope);
            // The type's own modifiers are validated after all members, unlike traverse and emit
            // where they come first.
            enumType.getModifiers().validate(symbols, scope);

        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // A new type context per emit owns the class writer that collects the bytecode of the type
        // and all its members.
        TypeStack.TypeContext clazz = TypeStack.TypeContext.builder().setType(enumType).build();
        emitter.getTypeStack().push(clazz);
        try {
            // The annotation visitor targets the class writer only while the type's modifiers
            // emit, so those annotations attach to the class; it is cleared before fields and
            // methods emit.
            emitter.getAnnotationVisitor().set(clazz.getClassWriter());
            enumType.getModifiers().emit(emitter);
            emitter.getAnnotationVisitor().unset();

            for (Field field : fields) {
                field.emit(emitter);
            }
            for (Method method : methods) {
                method.emit(emitter);
            }
            additionalInfo.emit(emitter);
        } finally {
            // Popping and storing output both sit in finally, so the type stack is restored and
            // whatever the writer holds becomes the output even when a member's emit throws.
            emitter.getTypeStack().pop();

            CompilationOutput output = CompilationOutput.builder(enumType).setBytes(clazz.getClassWriter().toByteArray()).build();
            setOutput(output);
        }
    }

    /**
     * Builds the static class initializer that creates and stores every constant when the class is
     * loaded.
     */
    private Method createClinit() {
        Statement root = new SimpleStatement(this, SimpleStatement.Returnable.NO) {
            @Override
            public void emit(Emitter emitter) {
                // i starts at 0 and rises once per constant, so for constants A, B, C the
                // constructor receives ("A", 0), ("B", 1) and ("C", 2).
                int i = 0;
                for (Identifier name : enums) {
                    // For each constant: NEW the enum type, DUP so one reference
                    // survives the constructor call, push the name and the ordinal, invoke the
                    // constructor, then PUTSTATIC into the static field of the same name.
                    emitter.emitType(Loc._SyntheticLoc(), Opcodes.NEW, enumType.getByteCodeName());
                    emitter.emit(Loc._SyntheticLoc(), Opcodes.DUP);
                    emitter.push(Loc._SyntheticLoc(), name.value);
                    emitter.push(Loc._SyntheticLoc(), i++);

                    emitter.emit(Loc._SyntheticLoc(), EnumMethods.constructor(enumType));
                    emitter.emitField(Loc._SyntheticLoc(), Opcodes.PUTSTATIC, enumType.getByteCodeName(), name.value, enumType.getTypeSignature());
                }
            }
        };

        // STATIC is needed for a method named <clinit>; no parameters are set, matching the empty
        // argument list of a class initializer.
        ModifierGroup modifiers = ModifierGroup.builder()
                .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfos.STATIC)
                .build();
        return MethodFactory.create(this,
                StandardMethodInfo.builder()
                        .setDefiningType(enumType)
                        .setReturnType(TypeInfos.VOID)
                        .setName("<clinit>")
                        .setModifiers(modifiers)
                        .setGenerated(Generated.ANONYMOUS),
                root
        );
    }

    /**
     * Builds the private constructor that the class initializer calls with each constant's name
     * and ordinal.
     */
    private Method createInit() {
        Statement root = new SimpleStatement(this, SimpleStatement.Returnable.NO) {
            @Override
            public void emit(Emitter emitter) {
                // Java's super(str, val) semantics maps to Enum's <init>(str, val)
                emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0); // this
                emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 1);  // str
                // ILOAD because val is declared as a primitive integer; ALOAD would fail
                // bytecode verification. Slots 0, 1 and 2 match this, str and val in the parameter
                // order set below.
                emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ILOAD, 2);  // val
                emitter.emit(Loc._SyntheticLoc(), EnumMethods.constructor());
            }
        };

        // PRIVATE means the constructor can only be reached from inside the enum, so the class
        // initializer is where constants are made.
        ModifierGroup modifiers = ModifierGroup.builder()
                .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfos.PRIVATE)
                .build();
        return MethodFactory.create(this,
                StandardMethodInfo.builder()
                        .setDefiningType(enumType)
                        .setReturnType(TypeInfos.VOID)
                        .setName("<init>")
                        .setModifiers(modifiers)
                        .setGenerated(Generated.ANONYMOUS)
                        .setParameters(
                                Parameter.builder().setName("str").setType(TypeInfos.STRING).setDefiningType(enumType).build(),
                                Parameter.builder().setName("val").setType(InternalTypeInfos.PRIMITIVE_INTEGER).setDefiningType(enumType).build()
                        ),
                root);
    }

    /**
     * Builds values, which returns the constants in declaration order; for constants A and B the
     * list holds [A, B].
     */
    private Method createValues() {
        // List type parameterized by this enum, used both for the emitted NEW and calls and as the
        // declared return type.
        final TypeInfo list = GenericTypeInfoFactory.createList(enumType);

        Statement root = new SimpleStatement(this) {
            @Override
            public void emit(Emitter emitter) {
                // Builds a new list on each call: NEW the list type, DUP, then invoke
                // its no-argument constructor.
                emitter.emitType(Loc._SyntheticLoc(), Opcodes.NEW, list);
                emitter.emit(Loc._SyntheticLoc(), Opcodes.DUP);
                emitter.emit(Loc._SyntheticLoc(), ObjectMethods.constructor(list));

                for (Identifier name : enums) {
                    // DUP keeps the list on the stack, because addNoReturn consumes the reference
                    // and leaves nothing behind. GETSTATIC loads the constant from the field
                    // written in the class initializer.
                    emitter.emit(Loc._SyntheticLoc(), Opcodes.DUP);
                    emitter.emitField(Loc._SyntheticLoc(), Opcodes.GETSTATIC, enumType.getByteCodeName(), name.value, enumType.getTypeSignature());
                    emitter.emit(Loc._SyntheticLoc(), ListMethods.addNoReturn(list));
                }

                // DUP before readonly keeps one reference for ARETURN, whatever readonly
                // leaves on the stack.
                emitter.emit(Loc._SyntheticLoc(), Opcodes.DUP);
                emitter.emit(Loc._SyntheticLoc(), ListMethods.readonly(list));
                emitter.emit(Loc._SyntheticLoc(), Opcodes.ARETURN);
            }
        };

        // Reusing enumModifiers makes values static and gives it the enum's own modifiers plus
        // FINAL.
        return MethodFactory.create(this,
                StandardMethodInfo.builder()
                        .setDefiningType(enumType)
                        .setReturnType(list)
                        .setName("values")
                        .setModifiers(enumModifiers)
                        .setGenerated(Generated.ANONYMOUS),
                root);
    }

    /**
     * Builds valueOf, a static lookup from a constant's name to the constant itself.
     */
    private Method createValueOf() {
        Statement root = new SimpleStatement(this) {
            @Override
            public void emit(Emitter emitter) {
                // Loads the class object by bytecode name and passes it, together with the string
                // argument in slot 0, to the base enum lookup. CHECKCAST narrows the generic
                // result to this enum type before it is returned.
                emitter.push(Loc._SyntheticLoc(), enumType.getByteCodeName());
                emitter.emit(Loc._SyntheticLoc(), ClassMethods.forName());
                emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
                emitter.emit(Loc._SyntheticLoc(), EnumMethods.valueOf(enumType));
                emitter.emitType(Loc._SyntheticLoc(), Opcodes.CHECKCAST, enumType);
                emitter.emit(Loc._SyntheticLoc(), Opcodes.ARETURN);
            }
        };

        // STATIC means there is no this, so the str parameter is local slot 0, which the body
        // reads.
        ModifierGroup modifiers = ModifierGroup.builder()
                .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfos.PUBLIC, ModifierTypeInfos.STATIC)
                .build();
        return MethodFactory.create(this,
                StandardMethodInfo.builder()
                        .setDefiningType(enumType)
                        .setReturnType(enumType)
                        .setName("valueOf")
                        .setModifiers(modifiers)
                        .setGenerated(Generated.ANONYMOUS)
                        .setParameters(
                                Parameter.builder().setName("str").setType(TypeInfos.STRING).setDefiningType(enumType).build()
                        ),
                root);
    }

    /**
     * Builds ordinal as an instance override that reads the inherited ordinal; the second constant
     * created in the class initializer returns 1.
     */
    private Method createOrdinal() {
        Statement root = new SimpleStatement(this) {
            @Override
            public void emit(Emitter emitter) {
                // Slot 0 is this here, since ordinal is an instance method.
                emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
                emitter.emit(Loc._SyntheticLoc(), EnumMethods.ordinal());
                // ordinal() yields a primitive int, boxed because the declared return type is
                // INTEGER and ARETURN needs a reference.
                emitter.box(TypeInfos.INTEGER);
                emitter.emit(Loc._SyntheticLoc(), Opcodes.ARETURN);
            }
        };

        ModifierGroup modifiers = ModifierGroup.builder()
                .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfos.PUBLIC, ModifierTypeInfos.OVERRIDE)
                .build();
        return MethodFactory.create(this,
                StandardMethodInfo.builder()
                        .setDefiningType(enumType)
                        .setReturnType(TypeInfos.INTEGER)
                        .setName("ordinal")
                        .setModifiers(modifiers)
                        .setGenerated(Generated.ANONYMOUS),
                root);
    }

    /**
     * Builds equals on a single OBJECT parameter by calling the Java equals on this and the
     * argument.
     */
    private Method createEquals() {
        Statement root = new SimpleStatement(this) {
            @Override
            public void emit(Emitter emitter) {
                // Slot 0 is this and slot 1 is obj, following the single parameter declared below.
                emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
                emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 1);
                emitter.emit(Loc._SyntheticLoc(), ObjectMethods.javaEquals());
                // The Java equals yields a primitive boolean, boxed to match the BOOLEAN return
                // type and the reference expected by ARETURN.
                emitter.box(TypeInfos.BOOLEAN);
                emitter.emit(Loc._SyntheticLoc(), Opcodes.ARETURN);
            }
        };

        // equals and hashCode take GLOBAL, while valueOf and ordinal take PUBLIC.
        ModifierGroup modifiers = ModifierGroup.builder()
                .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
                .addModifiers(ModifierTypeInfos.GLOBAL)
                .build();
        return MethodFactory.create(this,
                StandardMethodInfo.builder()
                        .setDefiningType(enumType)
                        .setReturnType(TypeInfos.BOOLEAN)
                        .setName("equals")
                        .setModifiers(modifiers)
                        .setGenerated(Generated.ANONYMOUS)
                        .setParameters(Parameter.builder().setName("obj").setType(TypeInfos.OBJECT).setDefiningType(enumType).build()),
                root);
    }

    /**
     * Builds hashCode by calling the Java hashCode on this and boxing the int result to INTEGER
     * for ARETURN.
     */
    private Method createHashCode() {
        Statement root = new SimpleStatement(this) {
            @Override
            public void emit(Emitter emitter) {
                emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
                emitter.emit(Loc._SyntheticLoc(), ObjectMethods.javaHashCode());
                emitter.box(TypeInfos.INTEGER);
                emitter.emit(Loc._SyntheticLoc(), Opcodes.ARETURN);
            }
        };

        ModifierGroup modifiers = ModifierGroup.builder()
                .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
                .addModifiers(ModifierTypeInfos.GLOBAL)
                .build();
        return MethodFactory.create(this,
                StandardMethodInfo.builder()
                        .setDefiningType(enumType)
                        .setReturnType(TypeInfos.INTEGER)
                        .setName("hashCode")
                        .setModifiers(modifiers)
                        .setGenerated(Generated.ANONYMOUS),
                root);
    }

    /**
     * The enum type is the defining type given to every generated method and parameter in this
     * class.
     */
    @Override
    public TypeInfo getDefiningType() {
        return enumType;
    }

    @Override
    public Loc getLoc() {
        return body.name.loc;
    }
}
