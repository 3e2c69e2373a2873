/*
 * Builds the semantic tree for one parsed class declaration and drives its traversal, validation
 * and bytecode emission. The constructor sorts each non-null body member into fields, methods,
 * properties, inner types and instance or static statements. It then adds a generated static
 * initializer when definingNode is null, a generated clone method, a constructor preamble over the
 * instance statements, extra generated methods, bridge methods and type metadata. traverse,
 * validate and emit each walk these parts in a fixed order, with this class pushed as context on
 * the scope or type stack and popped in a finally block. When definingNode is non-null, static
 * blocks and nested class, interface or enum members are reported as errors and dropped.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.ClassDecl;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.AstNodeUtil;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TypeStack;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.FieldFactory;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.member.SystemModeEmit;
import apex.jorje.semantic.ast.member.bridge.BridgeMethodCreator;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.rule.AnnotationRuleUtil;
import apex.jorje.semantic.ast.statement.FieldDeclarationStatements;
import apex.jorje.semantic.ast.statement.SimpleStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.statement.StatementExecuted;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.AbstractTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;

import com.google.common.collect.ImmutableList;

import org.objectweb.asm.Opcodes;

import java.util.List;

public class UserClass extends Compilation {

    /**
     * Built once and shared by every generated clone method: public, plus the
     * explicit-statement-executed marker that the generated static initializer and default
     * constructor also carry.
     */
    private static final ModifierGroup CLONE_MODIFIERS = ModifierGroup.builder()
            .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfos.PUBLIC)
            .build();

    private final ClassDecl body;
    private final TypeInfo classType;
    private final List<Field> fields;
    private final List<Method> methods;
    private final List<Compilation> innerTypes;
    private final List<Statement> staticStatements;
    private final List<Statement> statements;
    private final List<Property> properties;
    /**
     * Holds either UserExceptionMethods or UserClassMethods, chosen by whether the class name is
     * an exception name.
     */
    private final AstNode additionalMethods;
    private final AstNode bridgeMethods;
    /**
     * Runs the instance statements, in source order, as the constructor preamble.
     */
    private final AstNode preamble;
    private final AdditionalInfo additionalInfo;

    public UserClass(
            final Errors errors, final SourceFile source, final AstNode definingNode, final CompilationUnit.ClassDeclUnit compilationUnit) {
        this.body = compilationUnit.body;

        // A non-empty list of formal type arguments makes the class type generic. For example, one
        // declared type parameter yields a GenericTypeInfo with one argument, and none yields a
        // StandardTypeInfoImpl.
        final List<TypeInfo> argumentTypeInfos =
                ArgumentTypeCalculator.get().toArgumentTypes(errors, this, compilationUnit.body.formalTypeArguments);
        final AbstractTypeInfo.Builder builder = argumentTypeInfos.isEmpty()
                ? StandardTypeInfoImpl.builder()
                : GenericTypeInfo.builder().setTypeArguments(argumentTypeInfos);
        this.classType = builder.setFileBase(source,
                AstNodeUtil.getDefiningType(definingNode),
                compilationUnit
        ).build();

        final ImmutableList.Builder<Statement> staticStatementBuilder = ImmutableList.builder();
        final ImmutableList.Builder<Statement> statementBuilder = ImmutableList.builder();
        final ImmutableList.Builder<Field> fieldBuilder = ImmutableList.builder();
        final ImmutableList.Builder<Method> methodBuilder = ImmutableList.builder();
        final ImmutableList.Builder<Property> propertyBuilder = ImmutableList.builder();
        final ImmutableList.Builder<Compilation> innerTypesBuilder = ImmutableList.builder();

        // Null members are skipped. Each list keeps the order in which its members appear in the
        // source, so statements and field initializers later run in declaration order.
        for (BlockMember member : AstNodeFactory.filterNotNull(body.members.values)) {
            member._switch(new BlockMember.SwitchBlock() {
                public void _case(BlockMember.StmntBlockMember x) {
                    statementBuilder.add(AstNodeFactory.create(UserClass.this, x.stmnt));
                }

                public void _case(BlockMember.StaticStmntBlockMember x) {
                    if (definingNode == null) {
                        staticStatementBuilder.add(AstNodeFactory.create(UserClass.this, x.stmnt));
                    } else {
                        errors.markInvalid(UserClass.this,
                                Location.from(x.stmnt),
                                I18nSupport.getLabel("invalid.inner.type.no.static.blocks")
                        );
                    }
                }

                public void _case(BlockMember.FieldMember field) {
                    // A field member produces both a declaration statement, which carries its
                    // initializers, and the Field nodes. The static modifier decides whether the
                    // statement joins the static or the instance statements, while the Field nodes
                    // are added either way.
                    final FieldDeclarationStatements statement = AstNodeFactory.create(UserClass.this, field.variableDecls);
                    if (statement.getModifiers().has(ModifierTypeInfos.STATIC)) {
                        staticStatementBuilder.add(statement);
                    } else {
                        statementBuilder.add(statement);
                    }
                    fieldBuilder.addAll(FieldFactory.createFields(UserClass.this, field.variableDecls));
                }

                public void _case(BlockMember.MethodMember method) {
                    methodBuilder.add(MethodFactory.createUserMethod(UserClass.this, method.methodDecl));
                }

                public void _case(BlockMember.PropertyMember property) {
                    // A property member with no declaration is dropped without an error.
                    if (property.propertyDecl != null) {
                        final Property theProperty = AstNodeFactory.create(errors, UserClass.this, property.propertyDecl);
                        // Static properties get no marker in either statement list.
                        if (!theProperty.getModifiers().has(ModifierTypeInfos.STATIC)) {
                            // Synthetic statement marking the property's location among the instance statements
                            statementBuilder.add(StatementExecuted.createSynthetic(UserClass.this,
                                    property.propertyDecl.name.loc,
                                    true,
                                    false));
                        }
                        propertyBuilder.add(theProperty);
                    }
                }

                public void _case(BlockMember.InnerClassMember innerClass) {
                    // Only nested classes get a synthetic marker in the static statements; nested
                    // interfaces and enums below add none.
                    if (definingNode == null) {
                        // Synthetic statement marking the inner class's location among the static statements
                        staticStatementBuilder.add(StatementExecuted.createSynthetic(UserClass.this, innerClass.body.loc, false, false));
                        innerTypesBuilder.add(AstNodeFactory.create(errors,
                                source,
                                UserClass.this,
                                CompilationUnit._ClassDeclUnit(innerClass.body)));
                    } else {
                        errors.markInvalid(UserClass.this,
                                innerClass.body.loc,
                                I18nSupport.getLabel("invalid.inner.type.no.inner.types")
                        );
                    }
                }

                public void _case(BlockMember.InnerInterfaceMember innerInterface) {
                    if (definingNode == null) {
                        innerTypesBuilder.add(AstNodeFactory.create(errors,
                                source,
                                UserClass.this,
                                CompilationUnit._InterfaceDeclUnit(innerInterface.body)));
                    } else {
                        errors.markInvalid(UserClass.this,
                                innerInterface.body.loc,
                                I18nSupport.getLabel("invalid.inner.type.no.inner.types")
                        );
                    }
                }

                public void _case(BlockMember.InnerEnumMember innerEnum) {
                    if (definingNode == null) {
                        innerTypesBuilder.add(AstNodeFactory.create(errors,
                                source,
                                UserClass.this,
                                CompilationUnit._EnumDeclUnit(innerEnum.body)));
                    } else {
                        errors.markInvalid(UserClass.this, innerEnum.body.loc, I18nSupport.getLabel("invalid.inner.type.no.inner.types"));
                    }
                }
            });
        }

        this.staticStatements = staticStatementBuilder.build();
        this.statements = statementBuilder.build();
        this.fields = fieldBuilder.build();
        // Generated methods are appended after the user methods, so the list passed to
        // BridgeMethodCreator below includes the static initializer (when present) and clone.
        if (definingNode == null) {
            methodBuilder.add(createClinit());
        }
        methodBuilder.add(createClone());
        this.methods = methodBuilder.build();
        this.properties = propertyBuilder.build();
        this.innerTypes = innerTypesBuilder.build();
        this.preamble = new ConstructorPreamble(this, statements);
        // Exception-named classes anchor their extra methods at the whole body location; all other
        // classes anchor them at the class name.
        this.additionalMethods = TypeNameUtil.isException(classType.getApexName())
                ? new UserExceptionMethods(this, body.loc)
                : new UserClassMethods(this, body.name.loc);
        this.bridgeMethods = new BridgeMethodCreator(this, methods);
        this.additionalInfo = AdditionalInfo.builder()
                .setDefiningType(classType)
                .setInnerTypes(innerTypes)
                .setProperties(properties)
                .build();
    }

    /**
     * Returns the declared superclass reference, or null when the declaration has no extends
     * clause.
     */
    public TypeRef getParentTypeRef() {
        return body.superClass.match(new Optional.MatchBlock<TypeRef, TypeRef>() {
            @Override
            public TypeRef _case(Optional.Some<TypeRef> x) {
                return x.value;
            }

            @Override
            public TypeRef _case(Optional.None<TypeRef> x) {
                return null;
            }
        });
    }

    /**
     * The generated body loads this from slot 0, calls the system clone on it and returns the
     * result. The emitted signature returns Object while the declared return type is the class
     * type, and the method is marked duck-typed.
     */
    private Method createClone() {
        final Statement root = new SimpleStatement(this) {
            @Override
            public void emit(Emitter emitter) {
                emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
                emitter.emit(Loc._SyntheticLoc(), SystemMethods.cloneObject());
                emitter.emit(Loc._SyntheticLoc(), Opcodes.ARETURN);
            }
        };

        return MethodFactory.create(this, StandardMethodInfo.builder()
                        .setDefiningType(classType)
                        .setReturnType(classType)
                        .setEmitSignature("clone", TypeInfos.OBJECT)
                        .setName("clone")
                        .setDuckTyped()
                        .setModifiers(CLONE_MODIFIERS)
                        .setGenerated(Generated.ANONYMOUS),
                root);
    }

    /**
     * The root statement reads staticStatements only when it is traversed, validated or emitted.
     * Its work runs inside SystemModeEmit for the class type, so the static statements execute in
     * declaration order within that wrapper.
     */
    private Method createClinit() {
        final Statement root = new Statement(this) {
            @Override
            public final <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
                for (AstNode node : staticStatements) {
                    node.traverse(visitor, scope);
                }
            }

            @Override
            public Loc getLoc() {
                return Loc._SyntheticLoc();
            }

            @Override
            public final void validate(SymbolResolver symbols, ValidationScope scope) {
                for (AstNode node : staticStatements) {
                    node.validate(symbols, scope);
                }
            }

            @Override
            public void emit(Emitter emitter) {
                final Emit body = new Emit() {
                    @Override
                    public void emit(Emitter emitter) {
                        for (Statement statement : staticStatements) {
                            statement.emit(emitter);
                        }
                    }
                };
                SystemModeEmit.builder()
                        .setType(classType)
                        .setBody(body)
                        .build()
                        .emit(emitter);
            }
        };
        // The static initializer is reported at the class name's location and is marked static and
        // explicit-statement-executed.
        final ModifierGroup modifiers = ModifierGroup.builder()
                .setLoc(body.name.loc)
                .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfos.STATIC)
                .build();

        return MethodFactory.create(this, StandardMethodInfo.builder()
                        .setDefiningType(classType)
                        .setReturnType(TypeInfos.VOID)
                        .setName("<clinit>")
                        .setModifiers(modifiers)
                        .setGenerated(Generated.ANONYMOUS),
                root);
    }

    public List<Statement> getStatements() {
        return statements;
    }

    @Override
    public TypeInfo getDefiningType() {
        return classType;
    }

    /**
     * Children are visited in this order: class modifiers, inner types, fields, properties,
     * preamble, methods, extra methods, bridge methods, type info. visitEnd runs even when visit
     * returns false, and the finally block pops the scope even if a child throws.
     */
    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        scope.push(this);
        try {
            if (visitor.visit(this, scope)) {
                classType.getModifiers().traverse(visitor, scope);
                for (Compilation innerType : innerTypes) {
                    innerType.traverse(visitor, scope);
                }
                for (Field field : fields) {
                    field.traverse(visitor, scope);
                }
                for (Property property : properties) {
                    property.traverse(visitor, scope);
                }
                preamble.traverse(visitor, scope);
                for (Method method : methods) {
                    method.traverse(visitor, scope);
                }

                additionalMethods.traverse(visitor, scope);
                bridgeMethods.traverse(visitor, scope);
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
            // Checks the top-level modifiers and the class identifier first. Either check can mark
            // the class invalid, which stops member validation below.
            scope.getErrors().addIfError(this, AnnotationRuleUtil.validateHasTopLevelModifiers(this));
            scope.getErrors().addIfError(this,
                    body.name.loc,
                    IdentifierValidator.get().validate(classType,
                            body.name,
                            IdentifierValidator.Type.CLASS,
                            TypeInfoUtil.isTopLevel(classType)
                    )
            );
            // The early return still pops the scope through the finally block, so the scope stays
            // balanced.
            if (scope.getErrors().isInvalid(this)) {
                return;
            }
            // Validation order differs from traverse: properties come before fields, and class
            // modifiers are validated last.
            for (Compilation innerType : innerTypes) {
                innerType.validate(symbols, scope);
            }
            for (Property property : properties) {
                property.validate(symbols, scope);
            }
            for (Field field : fields) {
                field.validate(symbols, scope);
            }
            preamble.validate(symbols, scope);
            for (Method method : methods) {
                method.validate(symbols, scope);
            }

            additionalMethods.validate(symbols, scope);
            bridgeMethods.validate(symbols, scope);
            additionalInfo.validate(symbols, scope);

            classType.getModifiers().validate(symbols, scope);
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        final CompilationOutput.Builder output = CompilationOutput.builder(classType);
        // The pushed type context owns the ClassWriter that every member below writes into.
        final TypeStack.TypeContext clazz = TypeStack.TypeContext.builder().setType(classType).build();
        emitter.getTypeStack().push(clazz);

        try {
            // Class-level annotations go straight to the class writer. The annotation visitor is
            // unset before members emit, so their annotations don't land on the class.
            emitter.getAnnotationVisitor().set(clazz.getClassWriter());
            classType.getModifiers().emit(emitter);
            emitter.getAnnotationVisitor().unset();
            for (Compilation innerType : innerTypes) {
                innerType.emit(emitter);
                // Each inner type is emitted with its own output and then recorded in this class's
                // output.
                output.addInnerType(innerType);
            }
            for (Field field : fields) {
                field.emit(emitter);
            }
            for (Property property : properties) {
                property.emit(emitter);
            }
            additionalMethods.emit(emitter);
            for (Method method : methods) {
                method.emit(emitter);
            }

            bridgeMethods.emit(emitter);
            additionalInfo.emit(emitter);
        } finally {
            emitter.getTypeStack().pop();
            output.setBytes(clazz.getClassWriter().toByteArray());
            this.setOutput(output.build());
        }
    }

    @Override
    public Loc getLoc() {
        return body.name.loc;
    }
}
