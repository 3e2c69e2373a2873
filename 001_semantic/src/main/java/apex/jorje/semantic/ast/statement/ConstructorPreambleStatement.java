/*
 * Emits the start of a constructor. Unless the body begins with a this(...) call, the class
 * statements are run in system mode first. Then the superclass constructor call is emitted: the
 * explicit one taken from the body, or a default one chosen by the parent type. validate must run
 * before emit because it captures the class statements from the validation scope. traverse visits
 * nothing, so visitors never reach the root or the class statements through this node.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.compilation.UserExceptionMethods;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TypeStack;
import apex.jorje.semantic.ast.member.SystemModeEmit;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.EmitScope;
import apex.jorje.semantic.ast.visitor.InitializeUseBeforeDefinedVisitor;
import apex.jorje.semantic.ast.visitor.NoopScope;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.symbol.member.method.ConstructorCall;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.ExceptionTypeInfoUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import org.objectweb.asm.Opcodes;

import java.util.List;

public class ConstructorPreambleStatement extends Statement {

    /**
     * Pushed onto the try/catch/finally stack while class statements run under a transparent
     * frame, so that pushTransparentFrame is paired with popTransparentFrame.
     */
    private static final Emit FINALLY_EMIT = new Emit() {
        @Override
        public void emit(Emitter emitter) {
            emitter.emit(Loc._SyntheticLoc(), SystemMethods.popTransparentFrame());
        }
    };

    // The constructor body, which may start with an explicit constructor call.
    private final Statement root;

    private final Loc loc;

    /**
     * Null until validate sets it; createInitPreamble iterates this list during emit.
     */
    private List<Statement> classStatements;

    public ConstructorPreambleStatement(AstNode definingNode, Loc loc, Statement root) {
        super(definingNode);

        this.loc = loc;
        this.root = root;
        // The preamble always counts as returnable.
        this.setReturnable(true);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Nothing to see here.
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        classStatements = scope.getClassStatements();

        // If any of the class statements are invalid, mark this statement as invalid.
        if (scope.getErrors().isInvalid(classStatements)) {
            scope.getErrors().markInvalid(this);
        }

        // An implicit super call needs the superclass to have an <init> built from just a name and
        // TypeInfos.VOID. If it is missing, the error is reported at this preamble's location.
        if (root.getConstructorCall() == ConstructorCall.NONE) {
            TypeInfo superType = getDefiningType().parents().superType();
            // A null super type means there is no superclass to check.
            if (superType != null) {
                MethodInfo defaultConstructor = superType.methods().get(SignatureFactory.create(
                    "<init>",
                    TypeInfos.VOID
                ));
                if (defaultConstructor == null) {
                    scope.getErrors().markInvalid(
                        this,
                        loc,
                        I18nSupport.getLabel("invalid.default.constructor", superType)
                    );
                }
            }
        }
    }

    private static Emit createInitPreamble(final List<Statement> classStatements) {
        return new Emit() {
            @Override
            public void emit(Emitter emitter) {
                TypeStack.TypeContext context = emitter.getTypeStack().peek();
                // A transparent frame and its try block are set up only for code units whose
                // version is less than Version.V178.
                boolean pushTransparentFrame =
                    context.getType().getType().getCodeUnitDetails().getVersion().isLessThan(Version.V178);

                if (pushTransparentFrame) {
                    emitter.emit(Loc._SyntheticLoc(), SystemMethods.pushTransparentFrame());
                    emitter.getTryCatchFinallyStack().push(FINALLY_EMIT);
                    emitter.getTryCatchFinallyStack().startTryBlock();
                }

                // This is true when the code unit's version is at most Version.V174. In that case
                // InitializeUseBeforeDefinedVisitor passes over every class statement before any
                // of them is emitted.
                if (Version.V174.isGreaterThanOrEqual(context.getType().getType().getCodeUnitDetails().getVersion())) {
                    InitializeUseBeforeDefinedVisitor visitor = new InitializeUseBeforeDefinedVisitor();
                    EmitScope emitContext = new EmitScope(emitter);
                    for (Statement stmnt : classStatements) {
                        stmnt.traverse(visitor, emitContext);

                    }
                }

                // Emit the class statements.
                for (Statement stmnt : classStatements) {
                    stmnt.emit(emitter);
                }

                // Always emit at least one instruction.
                if (classStatements.isEmpty()) {
                    emitter.emit(Loc._SyntheticLoc(), Opcodes.NOP);
                }

                // Closes the try block opened above and pops it with Emit.NOOP, mirroring the push
                // and startTryBlock.
                if (pushTransparentFrame) {
                    emitter.getTryCatchFinallyStack().endBlock();
                    emitter.getTryCatchFinallyStack().pop(Emit.NOOP);
                }
            }
        };
    }

    @Override
    public void emit(final Emitter emitter) {
        TypeStack.TypeContext context = emitter.getTypeStack().peek();

        // When the body delegates with this(...), this preamble emits neither the executed marker
        // nor the class statements.
        if (root.getConstructorCall() != ConstructorCall.THIS) {
            emitter.emitStatementExecuted(context.getLoc(), false, false);

            // Emit the class statements in system mode.
            SystemModeEmit.builder()
                .setType(context.getType().getType())
                .setBody(createInitPreamble(classStatements))
                .build()
                .emit(emitter);
        }

        // A NOOP root gets no superclass constructor call at all.
        if (root == Statement.NOOP) {
            return;
        }

        // The default parent constructor call below is attributed to the constructor method's
        // declaration location.
        Loc loc = emitter.getMethodStack().peek().getMethodInfo().getLoc();
        TypeInfo parentType = context.getType().getType().parents().superType();

        // The explicit call is the first statement of the block, which BlockStatement.emit filters
        // out. It is emitted here through emit(emitter, 0) when the block's traversal ends.
        if (root.getConstructorCall() != ConstructorCall.NONE) {
            // Traverse the statement to emit the explicit constructor call.
            root.traverse(new AstVisitor<Scope>() {
                @Override
                public void visitEnd(BlockStatement node, Scope scope) {
                    node.emit(emitter, 0);
                }
            }, NoopScope.<Scope> get());
        } else if (ExceptionTypeInfoUtil.isException(emitter)) {
            // If we're calling the default constructor and the type is an exception, delegate the constructor call
            emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
            emitter.push(Loc._SyntheticLoc(), "Script-thrown exception");

            TypeInfo parentTypeToEmit = TypeInfoEquivalence.isEquivalent(parentType, InternalTypeInfos.APEX_EXCEPTION)
                                        ? TypeInfos.EXCEPTION
                                        : parentType;
            emitter.emit(Loc._SyntheticLoc(), ObjectMethods.constructor(parentTypeToEmit, TypeInfos.STRING));
            UserExceptionMethods.PUT_DEFAULT_MESSAGE.emit(emitter);
        } else if (!TypeInfoEquivalence.isEquivalent(InternalTypeInfos.APEX_OBJECT, parentType)) {
            // Call the parent's default constructor.
            emitter.emitVar(loc, Opcodes.ALOAD, 0);
            emitter.emit(loc, ObjectMethods.constructor(parentType));
        } else {
            // The parent is APEX_OBJECT, so its constructor is called with a synthetic location.
            emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
            emitter.emit(Loc._SyntheticLoc(), ObjectMethods.constructor(InternalTypeInfos.APEX_OBJECT));
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
