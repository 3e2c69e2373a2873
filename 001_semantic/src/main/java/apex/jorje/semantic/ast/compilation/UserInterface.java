/*
 * Builds the semantic node for a user interface declaration. The constructor derives the interface
 * type, generic when formal type arguments are present, and turns every member into an abstract
 * method with shared modifiers. It then adds bridge methods computed from those methods, plus
 * additional type info. traverse and validate push this node on the scope, and emit pushes a type
 * context; each pops again in a finally block. emit writes the interface into a class writer and
 * stores the resulting bytes as this compilation's output.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.GroupedList;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.InterfaceDecl;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.AstNodeUtil;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TypeStack;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.member.bridge.BridgeMethodCreator;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroupBuilder;
import apex.jorje.semantic.ast.modifier.rule.AnnotationRuleUtil;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.AbstractTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;

import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;

public class UserInterface extends Compilation {
    private final InterfaceDecl body;
    private final TypeInfo interfaceType;
    private final List<Method> methods;
    private final AstNode bridgeMethods;
    private final AdditionalInfo additionalInfo;

    public UserInterface(
            final Errors errors,
            final SourceFile source,
            final AstNode definingNode,
            final CompilationUnit.InterfaceDeclUnit compilationUnit) {
        this.body = compilationUnit.body;

        // An empty argument list selects the standard builder, and a non-empty one a generic
        // builder carrying the arguments. For example, an interface declared with one type
        // parameter gets a GenericTypeInfo with one argument.
        List<TypeInfo> argumentTypeInfos = ArgumentTypeCalculator.get().toArgumentTypes(
                errors, this, compilationUnit.body.formalTypeArguments);
        AbstractTypeInfo.Builder builder = argumentTypeInfos.isEmpty()
                                           ? StandardTypeInfoImpl.builder()
                                           : GenericTypeInfo.builder().setTypeArguments(argumentTypeInfos);

        // The file base ties the type to its source, to the enclosing node's defining type, and to
        // the compilation unit.
        this.interfaceType = builder.setFileBase(
                source, AstNodeUtil.getDefiningType(definingNode), compilationUnit)
                .build();

        final ImmutableList.Builder<Method> methodBuilder = ImmutableList.builder();
        // One builder is reused for every method: global if the interface is global, otherwise
        // public, and always abstract. Its location is reset before each build, so each method's
        // modifiers point at that method's name.
        final ModifierGroupBuilder methodModifiers =
                ModifierGroup.builder()
                        .addModifiers(
                                interfaceType.getModifiers().has(ModifierTypeInfos.GLOBAL)
                                        ? ModifierTypeInfos.GLOBAL
                                        : ModifierTypeInfos.PUBLIC,
                                ModifierTypeInfos.ABSTRACT,
                                ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED);

        // Null members are dropped. Any member other than a method reaches _default and throws
        // UnexpectedCodePathException.
        for (BlockMember member : AstNodeFactory.filterNotNull(body.members.values)) {
            member._switch(
                    new BlockMember.SwitchBlockWithDefault() {
                        @Override
                        public void _case(BlockMember.MethodMember method) {
                            methodModifiers.setLoc(method.methodDecl.name.loc);
                            methodBuilder.add(
                                    MethodFactory.createUserMethod(
                                            UserInterface.this, methodModifiers.build(), method.methodDecl));
                        }

                        @Override
                        protected void _default(BlockMember x) {
                            throw new UnexpectedCodePathException();
                        }
                    });
        }

        this.methods = methodBuilder.build();

        compilationUnit.body.formalTypeArguments.match(
                new Optional.MatchBlock<GroupedList<Identifier>, List<Identifier>>() {
                    @Override
                    public List<Identifier> _case(Optional.Some<GroupedList<Identifier>> x) {
                        final ImmutableList.Builder<Identifier> builder = ImmutableList.builder();
                        for (Identifier ident: x.value.values){
                            builder.add(ident);
                        }
                        return builder.build();
                    }
                    @Override
                    public List<Identifier> _case(Optional.None<GroupedList<Identifier>> x) {
                        return Collections.<Identifier>emptyList();
                    }
                });
        // Bridge methods are derived from the finished method list, so they are created only after
        // it is built.
        this.bridgeMethods = new BridgeMethodCreator(this, methods);
        this.additionalInfo = AdditionalInfo.builder().setDefiningType(interfaceType).build();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, final T scope) {
        // The node stays on the scope while its children are visited; the finally block pops it
        // even if a visitor throws.
        scope.push(this);
        try {
            if (visitor.visit(this, scope)) {
                // The order is modifiers, methods, bridge methods, then additional info, and
                // validate follows the same order.
                interfaceType.getModifiers().traverse(visitor, scope);
                for (Method m : methods) {
                    m.traverse(visitor, scope);
                }
                bridgeMethods.traverse(visitor, scope);
                additionalInfo.traverse(visitor, scope);
            }
            visitor.visitEnd(this, scope);
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void validate(final SymbolResolver symbols, final ValidationScope scope) {
        scope.push(this);
        try {
            // Top-level modifiers and the interface name are checked first. If either marks the
            // node invalid, the methods, bridge methods, info and modifiers are not validated.
            scope
                    .getErrors()
                    .addIfError(this, AnnotationRuleUtil.validateHasTopLevelModifiers(this));

            scope
                    .getErrors()
                    .addIfError(
                            this,
                            body.name.loc,
                            IdentifierValidator.get()
                                    .validate(
                                            interfaceType,
                                            body.name,
                                            IdentifierValidator.Type.INTERFACE,
                                            TypeInfoUtil.isTopLevel(interfaceType)));

            if (scope.getErrors().isInvalid(this)) {
                return;
            }

            for (Method method : methods) {
                method.validate(symbols, scope);
            }
            bridgeMethods.validate(symbols, scope);

            additionalInfo.validate(symbols, scope);
            interfaceType.getModifiers().validate(symbols, scope);
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // Pushing the type context gives the members a class writer to emit into. Annotations are
        // pointed at that writer only while the interface's own modifiers are emitted.
        final CompilationOutput.Builder output = CompilationOutput.builder(interfaceType);
        final TypeStack.TypeContext clazz = TypeStack.TypeContext.builder().setType(interfaceType).build();
        emitter.getTypeStack().push(clazz);
        try {
            emitter.getAnnotationVisitor().set(clazz.getClassWriter());
            interfaceType.getModifiers().emit(emitter);
            emitter.getAnnotationVisitor().unset();

            for (Method m : methods) {
                m.emit(emitter);
            }
            bridgeMethods.emit(emitter);
            additionalInfo.emit(emitter);
        } finally {
            // The bytes are taken from the class writer in the finally block, so output is set
            // even when emitting a member throws.
            emitter.getTypeStack().pop();
            output.setBytes(clazz.getClassWriter().toByteArray());
            setOutput(output.build());
        }
    }

    @Override
    public Loc getLoc() {
        // The interface's location is that of its name, the same location used for identifier
        // errors in validate.
        return body.name.loc;
    }

    @Override
    public TypeInfo getDefiningType() {
        return interfaceType;
    }
}
