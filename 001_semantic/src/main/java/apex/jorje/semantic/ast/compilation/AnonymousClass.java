/*
 * Turns an anonymous block unit (a top-level run of statements and members) into a synthetic class
 * compilation. The constructor walks each block member once. Statements and field and property
 * declarations go, in source order, into the body of a generated static "execute" method. Fields,
 * properties, methods and inner types go into immutable lists. Traversal, validation and emission
 * each visit inner types, fields, properties, methods and then the additional info in that order,
 * with this class pushed on the scope or type stack while they run. Emission stores the class
 * bytes as this compilation's output.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TypeStack;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.FieldFactory;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.statement.FieldDeclarationStatements;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class AnonymousClass extends Compilation {
    /**
     * Built from the source file and block; it is the defining type of the generated execute
     * method and of the additional info, and it keys the CompilationOutput built in emit.
     */
    private final TypeInfo classType;
    private final Loc loc;

    private final List<Compilation> innerTypes;
    /**
     * The first element is always the generated execute method, because it is added before any
     * member is processed.
     */
    private final Iterable<Method> methods;
    private final List<Property> properties;
    private final List<Field> fields;

    /**
     * Top-level statements plus field and property declaration statements, in the order they
     * appear in the block; the execute method runs them in exactly this order.
     */
    private final List<AstNode> executeStatements;

    private final AdditionalInfo additionalInfo;

    public AnonymousClass(final Errors errors, final SourceFile source, CompilationUnit.AnonymousBlockUnit anonymousBlock) {
        this.loc = Location.from(anonymousBlock);

        this.classType = StandardTypeInfoImpl.builder()
                .setFileBase(source, anonymousBlock)
                .build();

        ImmutableList.Builder<AstNode> statementBuilder = ImmutableList.builder();
        final ImmutableList.Builder<Field> fieldBuilder = ImmutableList.builder();
        final ImmutableList.Builder<Method> methodBuilder = ImmutableList.builder();

        final ImmutableList.Builder<Property> propertyBuilder = ImmutableList.builder();
        final ImmutableList.Builder<Compilation> innerTypesBuilder = ImmutableList.builder();

        // execute() runs before executeStatements is assigned. This works because the generated
        // Statement reads AnonymousClass.this.executeStatements only when it is traversed,
        // validated or emitted, which cannot happen until the constructor has finished.
        methodBuilder.add(execute());

        // Null members are filtered out. Each remaining member picks its handler through _switch,
        // and each handler appends to one or more of the builders above.
        for (final BlockMember member : AstNodeFactory.filterNotNull(anonymousBlock.members)) {
            member._switch(new BlockMember.SwitchBlock() {
                public void _case(BlockMember.StmntBlockMember x) {
                    statementBuilder.add(AstNodeFactory.create(AnonymousClass.this, x.stmnt));
                }

                public void _case(BlockMember.StaticStmntBlockMember x) {
                    // A static statement member throws UnexpectedCodePathException, which aborts
                    // construction of the whole block.
                    throw new UnexpectedCodePathException();
                }

                public void _case(BlockMember.FieldMember field) {
                    // A field member contributes twice. Its declaration statement joins the
                    // execute body, so initializers run in order with the other statements, and
                    // its Field symbols join the fields list.
                    FieldDeclarationStatements statement = AstNodeFactory.create(AnonymousClass.this, field.variableDecls);
                    statementBuilder.add(statement);
                    fieldBuilder.addAll(FieldFactory.createFields(AnonymousClass.this, field.variableDecls));
                }

                public void _case(BlockMember.MethodMember method) {
                    methodBuilder.add(MethodFactory.createUserMethod(AnonymousClass.this, method.methodDecl));
                }

                public void _case(BlockMember.PropertyMember property) {
                    // A property whose declaration is null is dropped entirely; it adds neither a
                    // statement nor a Property.
                    if (property.propertyDecl != null) {
                        FieldDeclarationStatements statement = AstNodeFactory.create(AnonymousClass.this, property);
                        statementBuilder.add(statement);
                        propertyBuilder.add(AstNodeFactory.create(errors, AnonymousClass.this, property.propertyDecl));
                    }
                }

                public void _case(BlockMember.InnerClassMember innerClass) {
                    // Inner class, interface and enum bodies are rewrapped as compilation units so
                    // the factory can build them with this block as the enclosing node.
                    innerTypesBuilder.add(AstNodeFactory.create(errors, source, AnonymousClass.this, CompilationUnit._ClassDeclUnit(innerClass.body)));
                }

                public void _case(BlockMember.InnerInterfaceMember innerInterface) {
                    innerTypesBuilder.add(AstNodeFactory.create(errors, source, AnonymousClass.this, CompilationUnit._InterfaceDeclUnit(innerInterface.body)));
                }

                public void _case(BlockMember.InnerEnumMember innerEnum) {
                    innerTypesBuilder.add(AstNodeFactory.create(errors, source, AnonymousClass.this, CompilationUnit._EnumDeclUnit(innerEnum.body)));
                }
            });
        }

        this.executeStatements = statementBuilder.build();
        this.innerTypes = innerTypesBuilder.build();
        this.fields = fieldBuilder.build();
        this.properties = propertyBuilder.build();
        this.methods = methodBuilder.build();

        // Must follow the assignment of properties, since the additional info is built from the
        // finished property list.
        this.additionalInfo = AdditionalInfo.builder()
                .setDefiningType(classType)
                .setProperties(properties)
                .build();
    }

    // Builds the generated static "execute" method whose body runs the block's top-level statements.
    private Method execute() {
        // Body of the generated execute method. Its traverse, validate and emit each delegate to
        // every execute statement in order.
        final Statement root = new Statement(this) {
            public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
                for (AstNode statement : AnonymousClass.this.executeStatements) {
                    statement.traverse(visitor, scope);
                }
            }

            public Loc getLoc() {
                return AnonymousClass.this.loc;
            }

            public void validate(SymbolResolver symbols, ValidationScope scope) {
                // The pseudo block is pushed around all the statements. The finally pops it even
                // if a statement throws, which keeps the validation scope stack balanced.
                scope.pushAnonymousPseudoBlock();
                try {
                    for (AstNode statement : AnonymousClass.this.executeStatements) {
                        statement.validate(symbols, scope);
                        // An invalid statement also marks this root statement invalid. The loop
                        // still validates the remaining statements, so every statement's errors
                        // are reported.
                        if (scope.getErrors().isInvalid(statement)) {
                            scope.getErrors().markInvalid(this);
                        }
                    }
                } finally {
                    scope.popAnonymousPseudoBlock();
                }
            }

            public void emit(Emitter emitter) {
                // The block-level marker is emitted first. The proxy flag on the proxy method
                // table is then switched on while the statements emit and switched off after them.
                emitter.emitStatementExecuted(AnonymousClass.this.loc, false, false);
                emitter.getProxyMethodTable().setProxy(true);
                for (AstNode statement : AnonymousClass.this.executeStatements) {
                    statement.emit(emitter);
                }
                emitter.getProxyMethodTable().setProxy(false);
            }
        };

        // Starts from a copy of the class's modifiers and adds EXPLICIT_STATEMENT_EXECUTED and
        // STATIC, so execute is a static method on the synthetic type.
        ModifierGroup newModifiers = classType.getModifiers().copy()
                .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfos.STATIC)
                .build();

        // execute takes no parameters, returns void, and is marked as internally generated.
        return MethodFactory.create(this, StandardMethodInfo.builder()
                .setDefiningType(classType)
                .setReturnType(TypeInfos.VOID)
                .setName("execute")
                .setModifiers(newModifiers)
                .setGenerated(Generated.INTERNAL), root);
    }

    public TypeInfo getDefiningType() {
        return classType;
    }

    /**
     * The scope push comes before visit. Children are traversed only when visit returns true, but
     * visitEnd and the pop always run.
     */
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        scope.push(this);
        if (visitor.visit(this, scope)) {
            for (Compilation innerType : innerTypes) {
                innerType.traverse(visitor, scope);
            }

            for (Field field : fields) {
                field.traverse(visitor, scope);
            }

            for (Property property : properties) {
                property.traverse(visitor, scope);
            }

            for (Method method : methods) {
                method.traverse(visitor, scope);
            }

            additionalInfo.traverse(visitor, scope);
        }

        visitor.visitEnd(this, scope);
        scope.pop(this);
    }

    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);
        try {
            // A node already marked invalid, for example by errors recorded during construction,
            // is not validated again; the finally still pops the scope.
            if (scope.getErrors().isInvalid(this)) {
                return;
            }

            CodeUnitDetails codeUnit = classType.getCodeUnitDetails();
            // When the body is longer than the source's size limit, the error shows at most
            // min(limit, 100) leading characters. Because the body exceeds the limit, substring
            // cannot run past its end. For example, a limit of 50 and an 80-character body report
            // the first 50 characters, and a limit of 1000 reports the first 100.
            int classSizeLimit = codeUnit.getSource().getSizeLimit();
            if (codeUnit.getSource().getBody().length() > classSizeLimit) {
                scope.getErrors().markInvalid(this, I18nSupport.getLabel("script.too.large", codeUnit.getSource().getBody().substring(0, Math.min(classSizeLimit, 100))));
                return;
            }

            for (Compilation innerType : innerTypes) {
                innerType.validate(symbols, scope);
            }

            for (Field field : fields) {
                field.validate(symbols, scope);
            }

            for (Property property : properties) {
                property.validate(symbols, scope);
            }

            for (Method method : methods) {
                method.validate(symbols, scope);
            }

            additionalInfo.validate(symbols, scope);
        } finally {
            scope.pop(this);
        }
    }

    public void emit(Emitter emitter) {
        // Each inner type is emitted before it is added, so its own output is already set when it
        // joins this output.
        CompilationOutput.Builder output = CompilationOutput.builder(classType);
        TypeStack.TypeContext clazz = TypeStack.TypeContext.builder()
                .setType(classType)
                .build();
        // Pushes this type's context so that the members emitted below write into its class
        // writer.
        emitter.getTypeStack().push(clazz);

        try {
            for (Compilation innerType : innerTypes) {
                innerType.emit(emitter);
                output.addInnerType(innerType);
            }

            for (Field field : fields) {
                field.emit(emitter);
            }

            for (Property property : properties) {
                property.emit(emitter);
            }

            for (Method method : methods) {
                method.emit(emitter);
            }
            // The proxy method table is emitted once, after every method has been emitted,
            // including execute, whose body toggles the proxy flag.
            emitter.getProxyMethodTable().emit();

            additionalInfo.emit(emitter);
        } finally {
            // The finally pops the type context and stores the class writer's bytes as the output,
            // whether or not a member's emission threw.
            emitter.getTypeStack().pop();
            output.setBytes(clazz.getClassWriter().toByteArray());
            setOutput(output.build());
        }
    }

    public Loc getLoc() {
        return loc;
    }
}
