/*
 * Builds the semantic tree node for a trigger declaration. The constructor sorts each block member
 * into statements to run, fields, properties, methods or inner types, then appends a generated
 * invoke method that wraps those statements and a no-op constructor. validate checks the trigger
 * name, resolves the target name to a concrete SObject type and stores it in targetType, then
 * validates the children. emit writes the class and casts targetType to SObjectTypeInfo, so it
 * relies on validate having set that field. traverse, validate and emit push this node before
 * their work and pop it in a finally block, handling inner types, fields, properties, methods and
 * additional info in that order.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.JadtFactory;
import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.Literal;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TypeStack;
import apex.jorje.semantic.ast.expression.LiteralExpression;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.FieldFactory;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.statement.FieldDeclarationStatements;
import apex.jorje.semantic.ast.statement.MultiStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.statement.StatementExecuted;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.TriggerUsage;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.List;

public class UserTrigger extends Compilation {
    /**
     * The type this trigger defines: it is the defining type of the generated methods, the context
     * for resolving the target name, and the key of the compilation output.
     */
    private final TypeInfo triggerType;
    private final Loc loc;
    private final Identifier name;
    private final Identifier targetName;
    /**
     * Resolved from the declared usages in the constructor, which reports problems into errors;
     * emit passes the list to the output.
     */
    private final List<TriggerUsage> usages;
    /**
     * Body of the generated invoke method in source order, including field declaration statements
     * and synthetic steps for properties and inner classes.
     */
    private final List<AstNode> invokeStatements;
    private final List<Compilation> innerTypes;
    private final List<Method> methods;
    private final List<Property> properties;
    private final List<Field> fields;
    private final AdditionalInfo additionalInfo;

    /**
     * Stays null until validate resolves the target to a concrete SObject type; it is the only
     * non-final field.
     */
    private TypeInfo targetType;

    public UserTrigger(Errors errors, SourceFile source, final CompilationUnit.TriggerDeclUnit trigger) {
        loc = trigger.loc;
        name = trigger.name;

        triggerType = StandardTypeInfoImpl.builder().setFileBase(source, trigger).build();
        targetName = trigger.target;
        usages = TriggerUsageCalculator.get().resolve(errors, this, trigger.usages);

        final ImmutableList.Builder<AstNode> invokeStatementsBuilder = ImmutableList.builder();
        final ImmutableList.Builder<Compilation> innerTypesBuilder = ImmutableList.builder();
        final ImmutableList.Builder<Method> methodBuilder = ImmutableList.builder();
        ImmutableList.Builder<Field> fieldBuilder = ImmutableList.builder();
        ImmutableList.Builder<Property> propertyBuilder = ImmutableList.builder();

        // Null members are skipped, and each remaining member is dispatched by its kind through
        // the switch below.
        for (BlockMember member : AstNodeFactory.filterNotNull(trigger.members.values)) {
            member._switch(new BlockMember.SwitchBlock() {
                public void _case(BlockMember.StmntBlockMember stmntMember) {
                    invokeStatementsBuilder.add(AstNodeFactory.create(UserTrigger.this, stmntMember.stmnt));
                }

                // Reaching a static block member is treated as an unexpected code path, so it
                // aborts construction instead of being added anywhere.
                public void _case(BlockMember.StaticStmntBlockMember staticStmntMember) {
                    throw new UnexpectedCodePathException();
                }

                public void _case(BlockMember.FieldMember member) {
                    // Create the actual assignment statement that should be created
                    final FieldDeclarationStatements statement = AstNodeFactory.create(UserTrigger.this, member.variableDecls);
                    // ...add the statement node to the list of statements to invoke
                    invokeStatementsBuilder.add(statement);
                    // ...add the AST node for the field, so using of the field will know about it
                    fieldBuilder.addAll(FieldFactory.createFields(UserTrigger.this, member.variableDecls));
                }

                public void _case(BlockMember.MethodMember method) {
                    methodBuilder.add(MethodFactory.createUserMethod(UserTrigger.this, method.methodDecl));
                }

                public void _case(BlockMember.PropertyMember property) {
                    // A property member with a null declaration contributes nothing at all.
                    if (property.propertyDecl != null) {
                        // Each property adds three steps to invoke in order: a statement-executed
                        // marker at the property name, a null literal, then a store into the
                        // property's name; the Property node itself is kept separately.
                        invokeStatementsBuilder.add(StatementExecuted.createSynthetic(UserTrigger.this,
                                property.propertyDecl.name.loc, true, false));
                        invokeStatementsBuilder
                                .add(new LiteralExpression(
                                        UserTrigger.this,
                                        new Expr.LiteralExpr(Literal._NullLiteral(property.propertyDecl.name.loc))));
                        invokeStatementsBuilder.add(VariableExpression
                                .createStore(UserTrigger.this, JadtFactory.variableExpr(Optional._None(), property.propertyDecl.name)));
                        propertyBuilder.add(AstNodeFactory.create(errors, UserTrigger.this, property.propertyDecl));
                    }
                }

                public void _case(BlockMember.InnerClassMember innerClass) {
                    // Only inner classes leave a statement-executed marker in invoke; interface
                    // and enum members below add just the inner type.
                    invokeStatementsBuilder.add(StatementExecuted.createSynthetic(UserTrigger.this, innerClass.body.loc, false, false));
                    innerTypesBuilder.add(AstNodeFactory.create(errors, source, UserTrigger.this, CompilationUnit._ClassDeclUnit(innerClass.body)));
                }

                public void _case(BlockMember.InnerInterfaceMember innerInterface) {
                    innerTypesBuilder.add(AstNodeFactory.create(errors, source, UserTrigger.this, CompilationUnit._InterfaceDeclUnit(innerInterface.body)));
                }

                public void _case(BlockMember.InnerEnumMember innerEnum) {
                    innerTypesBuilder.add(AstNodeFactory.create(errors, source, UserTrigger.this, CompilationUnit._EnumDeclUnit(innerEnum.body)));
                }
            });
        }
        // The lists must be built here, before invoke() runs below, because invoke reads
        // invokeStatements.
        invokeStatements = invokeStatementsBuilder.build();
        innerTypes = innerTypesBuilder.build();
        fields = fieldBuilder.build();
        properties = propertyBuilder.build();

        // Body methods come first, so methods ends with invoke followed by the constructor.
        methodBuilder
                .add(invoke())
                .add(emptyConstructor());
        methods = methodBuilder.build();

        // Holds the defining type, inner types and properties; it is handled after the methods in
        // traverse, validate and emit.
        additionalInfo = AdditionalInfo.builder()
                .setDefiningType(triggerType)
                .setInnerTypes(innerTypes)
                .setProperties(properties)
                .build();
    }

    public Identifier getTargetName() {
        return targetName;
    }

    // The method encapsulating the code inside the trigger block.
    private Method invoke() {
        // The custom emit writes a statement-executed marker at the trigger name's location first,
        // then emits every collected statement in source order.
        Statement root = new MultiStatement(this, Loc._SyntheticLoc(), invokeStatements, new Emit() {
            @Override
            public void emit(Emitter emitter) {
                emitter.emitStatementExecuted(name.loc, false, false);
                for (AstNode statement : invokeStatements) {
                    statement.emit(emitter);
                }
            }
        });

        // A void method named invoke, copying the trigger type's modifiers and flagged both as
        // internally generated and as the trigger's invoke method.
        return MethodFactory.create(
                this,
                StandardMethodInfo.builder()
                        .setDefiningType(triggerType)
                        .setReturnType(TypeInfos.VOID)
                        .setName("invoke")
                        .setModifiers(triggerType.getModifiers())
                        .setGenerated(Generated.INTERNAL)
                        .setTriggerInvoke(),
                root);
    }

    /**
     * A generated constructor named <init> with the trigger type's modifiers and an empty body.
     */
    @SuppressWarnings("WeakerAccess")
    Method emptyConstructor() {
        return MethodFactory.create(this,
                StandardMethodInfo.builder()
                        .setDefiningType(triggerType)
                        .setConstructor()
                        .setName("<init>")
                        .setModifiers(triggerType.getModifiers())
                        .setGenerated(Generated.INTERNAL),
                Statement.NOOP);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Popping in finally keeps the scope balanced if a visit throws; visitEnd still runs when
        // visit returns false, but the children are then skipped.
        scope.push(this);
        try {
            if (visitor.visit(this, scope)) {
                triggerType.getModifiers().traverse(visitor, scope);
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
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void validate(SymbolResolver symbols, final ValidationScope scope) {
        scope.push(this);
        try {
            // The name is checked first; if that marks the node invalid, validation stops before
            // the target is resolved, leaving targetType null and no child validated.
            scope.getErrors().addIfError(this, name.loc, IdentifierValidator.get().validate(triggerType, name, IdentifierValidator.Type.TRIGGER, true));
            if (scope.getErrors().isInvalid(this)) {
                return;
            }

            // The target is looked up relative to the trigger's own type; a resolved type that is
            // not a concrete SObject and an unresolved name each mark the node invalid and return
            // early.
            final TypeInfo foundTypeInfo = symbols.lookupTypeInfoIdentifiers(getDefiningType(), Arrays.<Identifier>asList(targetName));
            if (foundTypeInfo.isResolved()) {
                if (!SObjectTypeInfoUtil.isConcreteSObject(foundTypeInfo)) {
                    scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.trigger.object", foundTypeInfo));
                    return;
                }
            } else {
                scope.getErrors().markInvalid(this, UnresolvedErrorCalculator.getErrors(foundTypeInfo));
                return;
            }
            // Assigned only after both checks pass.
            targetType = foundTypeInfo;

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
            // Modifiers come last here, whereas traverse and emit handle them first.
            triggerType.getModifiers().validate(symbols, scope);
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // Collects the trigger info, inner types and class bytes into the compilation output.
        final CompilationOutput.Builder output = CompilationOutput.builder(triggerType);
        output.setTriggerInfo((SObjectTypeInfo) targetType, usages);

        // The context's class writer receives the emitted class, and its bytes become the output.
        final TypeStack.TypeContext clazz = TypeStack.TypeContext.builder().setType(triggerType).build();

        emitter.getTypeStack().push(clazz);
        try {
            // The annotation visitor targets the class writer only while the modifiers emit, so
            // they apply at class level, and it is unset before any member emits.
            emitter.getAnnotationVisitor().set(clazz.getClassWriter());
            triggerType.getModifiers().emit(emitter);
            emitter.getAnnotationVisitor().unset();
            for (Compilation innerType : innerTypes) {
                innerType.emit(emitter);
                // Each inner type is emitted before it is recorded in the output.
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
            additionalInfo.emit(emitter);
        } finally {
            // Done in finally, so the stack is popped and an output is set from whatever the class
            // writer holds, even if a member's emit throws.
            emitter.getTypeStack().pop();
            output.setBytes(clazz.getClassWriter().toByteArray());
            setOutput(output.build());
        }
    }

    @Override
    public TypeInfo getDefiningType() {
        return triggerType;
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    /**
     * Null until validate has resolved the target.
     */
    public TypeInfo getTargetType() {
        return targetType;
    }

    public Identifier getName() {
        return name;
    }
}
