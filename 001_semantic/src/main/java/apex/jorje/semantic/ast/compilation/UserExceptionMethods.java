/*
 * Generates the standard constructors and instance methods that a user-defined exception type
 * receives, as AST nodes that emit JVM bytecode through the Emitter. The constructor fixes the
 * state every generated body shares: whether the type is the base exception, the cause type handed
 * to the super constructor, and the modifier groups for constructors and for methods.
 * createMethods builds the method list that traverse, validate and emit walk, so it has to run
 * before them. Each of the four constructor shapes is generated only when the type does not
 * already declare that signature, and for the base exception two cause methods are added as well.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.member.SystemModeEmit;
import apex.jorje.semantic.ast.modifier.Annotations;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroupBuilder;
import apex.jorje.semantic.ast.statement.ConstructorPreambleStatement;
import apex.jorje.semantic.ast.statement.SimpleStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.bcl.ThrowableMethods;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class UserExceptionMethods implements AstNode {
    /**
     * Used as the message whenever a constructor has no message argument: it is passed to the
     * super constructor and, for the base exception, also stored in the detail field.
     */
    public static final String DEFAULT_MESSAGE = "Script-thrown exception";

    /**
     * These four void "<init>" signatures are looked up in the defining type's methods to find
     * constructors the user already wrote. Their parameter lists match the four generated
     * constructors: none, String, Exception, and String then Exception.
     */
    private static final Signature NONE =
            SignatureFactory.create("<init>", TypeInfos.VOID);
    private static final Signature MESSAGE =
            SignatureFactory.create("<init>", TypeInfos.VOID, TypeInfos.STRING);
    private static final Signature CAUSE =
            SignatureFactory.create(
                    "<init>", TypeInfos.VOID, TypeInfos.EXCEPTION);
    private static final Signature MESSAGE_CAUSE =
            SignatureFactory.create(
                    "<init>",
                    TypeInfos.VOID,
                    TypeInfos.STRING,
                    TypeInfos.EXCEPTION);

    /**
     * Written only by the put-message emits, and those run only for the base exception.
     */
    private static final String EXCEPTION_DETAIL_MESSAGE_FIELD_NAME = "sfdc_detailMessage";

    /**
     * Public so other code can store the default message. PUT_MESSAGE instead stores the
     * constructor's first argument.
     */
    public static final Emit PUT_DEFAULT_MESSAGE = createPutMessage(false);
    private static final Emit PUT_MESSAGE = createPutMessage(true);

    /**
     * The emitted code does this.sfdc_detailMessage = value. The value is local slot 1, the first
     * constructor argument, which must be a String, when hasMessage is set; otherwise it is the
     * DEFAULT_MESSAGE constant. The field owner is emitter.getType(), the type currently being
     * emitted.
     */
    private static Emit createPutMessage(boolean hasMessage) {
        return new Emit() {
            @Override
            public void emit(Emitter emitter) {
                final TypeInfo type = emitter.getType();

                // The receiver is pushed before the value because PUTFIELD pops the value and then
                // the object reference.
                emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
                if (hasMessage) {
                    emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 1);
                } else {
                    emitter.push(Loc._SyntheticLoc(), DEFAULT_MESSAGE);
                }
                emitter.emitField(
                        Loc._SyntheticLoc(),
                        Opcodes.PUTFIELD,
                        type.getByteCodeName(),
                        EXCEPTION_DETAIL_MESSAGE_FIELD_NAME,
                        TypeInfos.STRING.getTypeSignature());
            }
        };
    }

    /**
     * Shared by all four generated constructors; they are always global, whatever the type's own
     * visibility.
     */
    private final ModifierGroup constructorModifiers;
    /**
     * One group shared by initCause, getCause and getTypeName.
     */
    private final ModifierGroup methodModifiers;
    /**
     * The declared type of the cause argument in the super constructor descriptor. It is the
     * internal Throwable type for the base exception and Exception for every other type.
     */
    private final TypeInfo parentCauseType;
    private final boolean isApexBaseException;

    private final Loc loc;
    private final TypeInfo definingType;
    /**
     * Null until createMethods runs.
     */
    private List<Method> methods;

    public UserExceptionMethods(AstNode node, Loc loc) {
        this.definingType = node.getDefiningType();
        this.loc = loc;

        // The base exception differs throughout. Its super call is not wrapped in system mode, it
        // stores the detail message after the preamble, its cause parameter is typed as Throwable,
        // and it alone gets initCause and getCause.
        this.isApexBaseException = TypeNameUtil.isApexBaseException(definingType.getApexName());
        this.parentCauseType = isApexBaseException ? InternalTypeInfos.THROWABLE : TypeInfos.EXCEPTION;

        // The location comes from the type's modifiers, so anything reported about these
        // constructors points there.
        this.constructorModifiers =
                ModifierGroup.builder()
                        .addModifiers(
                                ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfos.GLOBAL)
                        .setLoc(definingType.getModifiers().getLoc())
                        .build();
        this.methodModifiers = createMethodModifiers();
    }

    /* Constructors */

    private Statement createStatement(Emit body, boolean hasMessage) {
        // Every generated constructor runs the same steps in order. First comes the super
        // constructor call, then the preamble, then (for the base exception only) the
        // detail-message store, and finally RETURN. Because the message is stored only after the
        // superclass constructor has run, a value the super constructor writes to that field is
        // overwritten.
        return new ConstructorPreambleStatement(this, loc, Statement.NOOP) {
            @Override
            public void emit(Emitter emitter) {
                // For non-base exceptions the super call is wrapped by a SystemModeEmit built for
                // the defining type; the base exception emits it directly.
                if (!isApexBaseException) {
                    SystemModeEmit.builder().setType(definingType).setBody(body).build().emit(emitter);
                } else {
                    body.emit(emitter);
                }

                super.emit(emitter);

                if (isApexBaseException) {
                    if (hasMessage) {
                        PUT_MESSAGE.emit(emitter);
                    } else {
                        PUT_DEFAULT_MESSAGE.emit(emitter);
                    }
                }

                // Constructors return void, so a bare RETURN ends each generated body.
                emitter.emit(Loc._SyntheticLoc(), Opcodes.RETURN);
            }
        };
    }

    /**
     * Calls super(String) with DEFAULT_MESSAGE. A no-argument construction therefore carries the
     * message "Script-thrown exception", and for the base exception that same text is also stored
     * in the detail field.
     */
    private Method noneConstructor() {
        final Statement body =
                createStatement(
                        new Emit() {
                            @Override
                            public void emit(Emitter emitter) {
                                emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
                                emitter.push(Loc._SyntheticLoc(), DEFAULT_MESSAGE);
                                emitter.emit(
                                        Loc._SyntheticLoc(),
                                        ObjectMethods.constructor(
                                                definingType.parents().superType(), TypeInfos.STRING));
                            }
                        },
                        false);

        // Built as ANONYMOUS_PROXIED; the instance methods below use ANONYMOUS instead.
        return MethodFactory.create(
                this,
                StandardMethodInfo.builder()
                        .setDefiningType(definingType)
                        .setConstructor()
                        .setName("<init>")
                        .setModifiers(constructorModifiers)
                        .setGenerated(Generated.ANONYMOUS_PROXIED),
                body);
    }

    /**
     * Forwards local 1, the String argument, to super(String). For the base exception, PUT_MESSAGE
     * then stores that same argument in the detail field.
     */
    private Method messageConstructor() {
        final Statement body =
                createStatement(
                        new Emit() {
                            @Override
                            public void emit(Emitter emitter) {
                                emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
                                emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 1);
                                emitter.emit(
                                        Loc._SyntheticLoc(),
                                        ObjectMethods.constructor(
                                                definingType.parents().superType(), TypeInfos.STRING));
                            }
                        },
                        true);

        // The String parameter is declared through setHiddenParameterTypes rather than as a named
        // Parameter as in initCause.
        return MethodFactory.create(
                this,
                StandardMethodInfo.builder()
                        .setDefiningType(definingType)
                        .setConstructor()
                        .setHiddenParameterTypes(TypeInfos.STRING)
                        .setName("<init>")
                        .setModifiers(constructorModifiers)
                        .setGenerated(Generated.ANONYMOUS_PROXIED),
                body);
    }

    /**
     * Pushes this, then DEFAULT_MESSAGE, then the cause in local 1, matching the super
     * constructor's String and cause descriptor. The cause is declared as Exception, but the
     * descriptor uses parentCauseType, so for the base exception the super constructor is looked
     * up with a Throwable second parameter.
     */
    private Method causeConstructor() {
        final Statement body =
                createStatement(
                        new Emit() {
                            @Override
                            public void emit(Emitter emitter) {
                                emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
                                emitter.push(Loc._SyntheticLoc(), DEFAULT_MESSAGE);
                                emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 1);
                                emitter.emit(
                                        Loc._SyntheticLoc(),
                                        ObjectMethods.constructor(
                                                definingType.parents().superType(), TypeInfos.STRING, parentCauseType));
                            }
                        },
                        false);

        return MethodFactory.create(
                this,
                StandardMethodInfo.builder()
                        .setDefiningType(definingType)
                        .setConstructor()
                        .setHiddenParameterTypes(TypeInfos.EXCEPTION)
                        .setName("<init>")
                        .setModifiers(constructorModifiers)
                        .setGenerated(Generated.ANONYMOUS_PROXIED),
                body);
    }

    /**
     * Locals 1 and 2 are the message and the cause, forwarded in declaration order to the super
     * constructor's (String, cause) form.
     */
    private Method messageCauseConstructor() {
        final Statement body =
                createStatement(
                        new Emit() {
                            @Override
                            public void emit(Emitter emitter) {
                                emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
                                emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 1);
                                emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 2);
                                emitter.emit(
                                        Loc._SyntheticLoc(),
                                        ObjectMethods.constructor(
                                                definingType.parents().superType(), TypeInfos.STRING, parentCauseType));
                            }
                        },
                        true);

        return MethodFactory.create(
                this,
                StandardMethodInfo.builder()
                        .setDefiningType(definingType)
                        .setConstructor()
                        .setHiddenParameterTypes(TypeInfos.STRING, TypeInfos.EXCEPTION)
                        .setName("<init>")
                        .setModifiers(constructorModifiers)
                        .setGenerated(Generated.ANONYMOUS_PROXIED),
                body);
    }

    /* Instance Methods */

    private Method initCause(ModifierGroup methodModifiers) {
        // The body is Returnable.YES, unlike the getCause and getTypeName bodies, and it ends with
        // an explicit RETURN.
        final Statement body =
                new SimpleStatement(this, SimpleStatement.Returnable.YES) {
                    @Override
                    public void emit(Emitter emitter) {
                        // If this.getCause() is not null, throw that the cause is already set
                        final Label branch = new Label();

                        // this.
                        emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
                        // IFNULL jumps past the throwCauseAlreadySet call when no cause is set
                        // yet. Only a second initCause on the same object reaches that call.
                        emitter.emit(Loc._SyntheticLoc(), ThrowableMethods.getCause());
                        emitter.emitJump(Loc._SyntheticLoc(), Opcodes.IFNULL, branch);
                        emitter.emit(Loc._SyntheticLoc(), SystemMethods.throwCauseAlreadySet());

                        emitter.emit(branch);

                        // super.initCause(cause)
                        // this.
                        emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
                        // cause
                        emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 1);
                        // Delegates to the inherited Throwable initCause. Its result stays on the
                        // operand stack, which the void method has to discard before returning.
                        emitter.emit(Loc._SyntheticLoc(), ThrowableMethods.initCause());

                        // Pop the return value of "super.initCause(cause)".
                        emitter.emit(Loc._SyntheticLoc(), Opcodes.POP);
                        // return
                        emitter.emit(Loc._SyntheticLoc(), Opcodes.RETURN);
                    }
                };

        // The method is void and takes one named parameter "cause" of type Exception.
        return MethodFactory.create(
                this,
                StandardMethodInfo.builder()
                        .setDefiningType(definingType)
                        .setReturnType(TypeInfos.VOID)
                        .setParameters(
                                Parameter.builder()
                                        .setName("cause")
                                        .setType(TypeInfos.EXCEPTION)
                                        .setDefiningType(definingType)
                                        .build())
                        .setName("initCause")
                        .setModifiers(methodModifiers)
                        .setGenerated(Generated.ANONYMOUS),
                body);
    }

    /**
     * Returns the inherited Throwable cause through ARETURN, while the method is declared to
     * return Exception.
     */
    private Method getCause(ModifierGroup methodModifiers) {
        final Statement body =
                new SimpleStatement(this) {
                    @Override
                    public void emit(Emitter emitter) {
                        // return super.getCause()
                        // this.
                        emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
                        emitter.emit(Loc._SyntheticLoc(), ThrowableMethods.getCause());
                        emitter.emit(Loc._SyntheticLoc(), Opcodes.ARETURN);
                    }
                };

        return MethodFactory.create(
                this,
                StandardMethodInfo.builder()
                        .setDefiningType(definingType)
                        .setReturnType(TypeInfos.EXCEPTION)
                        .setName("getCause")
                        .setModifiers(methodModifiers)
                        .setGenerated(Generated.ANONYMOUS),
                body);
    }

    /**
     * Returns the defining type's Apex name as a constant pushed at emit time; a type whose Apex
     * name is MyError returns the literal "MyError".
     */
    private Method getTypeName(ModifierGroup methodModifiers) {
        final Statement body =
                new SimpleStatement(this) {
                    @Override
                    public void emit(Emitter emitter) {
                        // push the name of the defining type
                        emitter.push(Loc._SyntheticLoc(), definingType.getApexName());
                        // return it
                        emitter.emit(Loc._SyntheticLoc(), Opcodes.ARETURN);
                    }
                };

        return MethodFactory.create(
                this,
                StandardMethodInfo.builder()
                        .setDefiningType(definingType)
                        .setReturnType(TypeInfos.STRING)
                        .setName("getTypeName")
                        .setModifiers(methodModifiers)
                        .setGenerated(Generated.ANONYMOUS),
                body);
    }

    /**
     * Children are visited only when visit returns true and createMethods has filled the list.
     * visitEnd runs in every case.
     */
    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            if (methods != null) {
                for (Method m : methods) {
                    m.traverse(visitor, scope);
                }
            }
        }

        visitor.visitEnd(this, scope);
    }

    public void createMethods(final SymbolScope scope) {
        final ImmutableList.Builder<Method> builder = ImmutableList.builder();

        // For trusted code units a user-declared constructor with one of these signatures is
        // accepted without an error. The generated one is left out in both cases.
        final boolean isTrusted = definingType.getCodeUnitDetails().isTrusted();

        // No arg constructor
        MethodInfo methodInfo = definingType.methods().get(NONE);
        // When the signature already exists, the user's constructor is kept and none is generated.
        // For untrusted code the node is marked invalid, with the signature in the message, and
        // validate then skips all generated methods.
        if (methodInfo == null) {
            builder.add(this.noneConstructor());
        } else {
            if (!isTrusted) {
                scope
                        .getErrors()
                        .markInvalid(
                                this,
                                methodInfo.getLoc(),
                                I18nSupport.getLabel(
                                        "invalid.exception.constructor.already.defined", NONE));
            }
        }

        methodInfo = definingType.methods().get(MESSAGE);
        if (methodInfo == null) {
            builder.add(this.messageConstructor());
        } else {
            if (!isTrusted) {
                scope
                        .getErrors()
                        .markInvalid(
                                this,
                                methodInfo.getLoc(),
                                I18nSupport.getLabel(
                                        "invalid.exception.constructor.already.defined", MESSAGE));
            }
        }

        methodInfo = definingType.methods().get(CAUSE);
        if (methodInfo == null) {
            builder.add(this.causeConstructor());
        } else {
            if (!isTrusted) {
                scope
                        .getErrors()
                        .markInvalid(
                                this,
                                methodInfo.getLoc(),
                                I18nSupport.getLabel(
                                        "invalid.exception.constructor.already.defined", CAUSE));
            }
        }

        methodInfo = definingType.methods().get(MESSAGE_CAUSE);
        if (methodInfo == null) {
            builder.add(this.messageCauseConstructor());
        } else {
            if (!isTrusted) {
                scope
                        .getErrors()
                        .markInvalid(
                                this,
                                methodInfo.getLoc(),
                                I18nSupport.getLabel(
                                        "invalid.exception.constructor.already.defined", MESSAGE_CAUSE));
            }
        }

        // initCause and getCause exist only for the base exception; subclasses inherit them.
        if (isApexBaseException) {
            builder.add(
                    // initCause()
                    this.initCause(methodModifiers),
                    // getCause()
                    this.getCause(methodModifiers));
        }
        // getTypeName()
        builder.add(this.getTypeName(methodModifiers));

        // Constructors come first, then the cause methods, then getTypeName; emit and validate
        // follow this order. Calling createMethods again replaces the list.
        methods = builder.build();
    }

    /**
     * Visibility follows the type: global when the type is global, public otherwise. The override
     * and virtual modifiers are added as well. For the base exception an APEX_SFDC_ONLY_FALSE
     * annotation is added.
     */
    private ModifierGroup createMethodModifiers() {
        final ModifierGroupBuilder builder =
                ModifierGroup.builder()
                        .addModifiers(
                                definingType.getModifiers().has(ModifierTypeInfos.GLOBAL)
                                        ? ModifierTypeInfos.GLOBAL
                                        : ModifierTypeInfos.PUBLIC,
                                ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED,
                                ModifierTypeInfos.OVERRIDE,
                                ModifierTypeInfos.VIRTUAL)
                        .setLoc(definingType.getModifiers().getLoc());
        if (isApexBaseException) {
            builder.addAnnotation(Annotations.APEX_SFDC_ONLY_FALSE);
        }
        ModifierGroup modifiers = builder.build();
        // Resolved once, in the constructor, before any generated method uses the shared group.
        modifiers.resolve();
        return modifiers;
    }

    @Override
    public void validate(final SymbolResolver symbols, final ValidationScope scope) {
        // createMethods marks this node invalid when a user constructor clashes. None of the
        // generated methods is validated after that.
        if (scope.getErrors().isInvalid(this)) {
            return;
        }
        for (Method method : methods) {
            method.validate(symbols, scope);
        }
    }

    @Override
    public Loc getLoc() {
        // This node has no source location of its own; asking for one is treated as an unreachable
        // path.
        throw new UnexpectedCodePathException();
    }

    @Override
    public void emit(Emitter emitter) {
        // Emits each generated method in list order into the type currently on the emitter.
        for (Method m : methods) {
            m.emit(emitter);
        }
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }
}
