/*
 * Represents one method declaration in the syntax tree. It keeps a method-info builder until
 * `resolve` turns it into a `MethodInfo`. `validate`, `emit` and `getMethodInfo` all read that
 * `MethodInfo`, so `resolve` must run before any of them. `traverse` visits the builder's
 * parameters, then the modifiers, then the body, all with this method pushed on the scope.
 * `validate` checks the method's name, return type, parameters, modifiers, constructor name and
 * body, in that order. `emit` wraps the body in test-context and system-mode code and passes it to
 * `MethodEmit`.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TypeStack;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.statement.MethodBlockStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfoBuilder;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.member.variable.LocalVariableScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

public class Method implements AstNode {
    /**
     * Upper bound on the parameter count. A method with 33 parameters is marked invalid, and
     * validation stops before the modifiers and body are checked.
     */
    public static final int MAX_PARAMETERS = 32;
    
    private final TypeInfo definingType;
    private final StandardMethodInfoBuilder builder;
    private final ModifierGroup modifiers;
    private final LocalVariableScope locals;
    private final MethodBlockStatement body;
    /**
     * Stays null until `resolve` builds it from `builder`. Each later call to `resolve` returns
     * early once it is set.
     */
    private MethodInfo methodInfo;

    
    /**
     * Package-private, so instances are created through `MethodFactory`. The body statement is
     * given a reference back to this method.
     */
    Method(AstNode definingNode, StandardMethodInfoBuilder builder, Statement root) {
        this.definingType = definingNode.getDefiningType();
        this.builder = builder;
        this.modifiers = builder.getModifiers();
        this.locals = new LocalVariableScope();
        this.body = new MethodBlockStatement(this, root);
    }
    
    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    	// Pushing before `visit` lets the visitor see this method on the scope. The matching pop
    	// runs even when `visit` returns false and the children are skipped.
    	scope.push(this);
        if (visitor.visit(this, scope)) {
        	for (Parameter param : builder.getParameters()) {
            	param.traverse(visitor, scope);
        	}
        	modifiers.traverse(visitor, scope);
            body.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
        scope.pop(this);
    }
    
    @Override
    public final void validate(SymbolResolver symbols, ValidationScope scope) {
    	scope.push(this);
    	
    	// The pop sits in `finally` so that each early `return` below still leaves the scope
    	// balanced.
    	try {
    		// Only user-defined, non-constructor methods get the identifier check. Constructor
    		// names are compared against the class name further down instead.
    		if (methodInfo.getGenerated().isUserDefined) {
    			if (!methodInfo.isConstructor()) {
    				scope.getErrors().addIfError(this, methodInfo.getLoc(), IdentifierValidator.get().validate(
    						getDefiningType(), methodInfo.getIdentifier(), IdentifierValidator.Type.METHOD, false));
    			}
    		}

    		if (!Visibility.isTypeVisible(symbols.getAccessEvaluator(), getDefiningType(), methodInfo.getReturnType(), false)) {
    			scope.getErrors().markInvalid(this, I18nSupport.getLabel("type.not.visible", methodInfo.getReturnType()));
    		}

    		// Parameters are validated before the count check, so their own errors are still
    		// reported on a method that has too many.
    		for (Parameter parameter : methodInfo.getParameters()) {
    			parameter.validate(symbols, scope);
    		}

    		if (methodInfo.getParameters().size() > MAX_PARAMETERS) {
    			scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.number.parameters", MAX_PARAMETERS));
    			return;
    		}

    		modifiers.validate(symbols, scope);
    		
    		if (methodInfo.isConstructor()) {
    			// The comparison ignores case, so a constructor written `myclass` inside class
    			// `MyClass` passes.
    			if (methodInfo.getGenerated().isUserDefined && !getDefiningType().getCodeUnitDetails().getName().equalsIgnoreCase(builder.getInputName().value)) {
    				scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.constructor.name", builder.getInputName().value));
    				return;
    			}
    		}

    		// A non-abstract method must validate its body, and if it returns a value, every path
    		// must return. An abstract method instead must have no body at all.
    		if (!modifiers.has(ModifierTypeInfos.ABSTRACT)) {
    			body.validate(symbols, scope);

    			if (!body.isReturnable() && methodInfo.hasReturnValue()) {
    				scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.return.non.void", methodInfo.getReturnType()));
    			}

    		} else if (body.hasBody()) {
    			scope.getErrors().markInvalid(this, I18nSupport.getLabel("abstract.methods.cannot.have.body", methodInfo.getReturnType()));
    		}
    	} finally {
    		scope.pop(this);
    	}
    }
    
    @Override
    public final void emit(final Emitter emitter) {
        // With assertions enabled, emitting a method whose generated kind is not marked as emitted
        // fails here. Without them, emission goes ahead anyway.
        if (!methodInfo.getGenerated().isEmitted) {
            assert false : "method should not be emitted";
        }

		// The body emission is deferred into this `Emit` and handed to `MethodEmit`, which
		// receives the method info alongside it.
		Emit body = new Emit() {
			public void emit(Emitter emitter) {
				TypeStack.TypeContext context = emitter.getTypeStack().peek();
				// Calls `getPosition` for every local in this method's scope before any body code
				// is emitted, and discards each result.
				for (LocalInfo variable : Method.this.locals.all()) {
					variable.getPosition(emitter);
				}

				if (!modifiers.has(ModifierTypeInfos.ABSTRACT)) {
					if (!modifiers.isTestOrTestSetup() && methodInfo.getGenerated().emitAdditionalCodeLocations) {
						emitter.emitAdditionalCodeLocation(methodInfo.getLoc(),
								context.getType().getType().getByteCodeName());
					}

					// push whether or not we are @test annotated
					if ((TypeInfoUtil.isInTestClass(methodInfo) || modifiers.isTest())
							&& methodInfo.getGenerated().isUserDefined) {
						// Pushes whether the method is `@test`, boxes that value to a `Boolean`,
						// and calls `ensureTestContext` with it.
						emitter.push(Loc._SyntheticLoc(), modifiers.isTest());
						emitter.box(TypeInfos.BOOLEAN);
						emitter.emit(Loc._SyntheticLoc(), SystemMethods.ensureTestContext());
					}

					// user-defined bodies are wrapped in a system mode emit
					if (methodInfo.getGenerated().isUserDefined) {
						// Test limits are set up for every user-defined method except
						// constructors.
						SystemModeEmit.builder().setType(context.getType().getType()).setBody(Method.this.body)
								.setSetupTestLimits(!methodInfo.isConstructor()).build().emit(emitter);
					} else {
						Method.this.body.emit(emitter);
					}

					// add an implicit void return when the body can fall through
					if (!Method.this.body.isReturnable() && !methodInfo.hasReturnValue()) {
						emitter.emit(Loc._SyntheticLoc(), Opcodes.RETURN);
					}
				}
			}
		};
        new MethodEmit(methodInfo, body).emit(emitter);
    }
    
    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }
    
    @Override
    public Loc getLoc() {
        return builder.getLoc();
    }
    
    public MethodInfo getMethodInfo() {
        // The message names the unresolved method to help locate a call made before `resolve`.
        assert methodInfo != null : "method hasn't been resolved: " + builder.getName();
        return methodInfo;
    }
    
    public void resolve(SymbolResolver symbols) {
        // Makes `resolve` idempotent: once `methodInfo` is built, later calls change nothing.
        if (methodInfo != null) {
            return;
        }
        
        // The return type and the parameters are resolved first, so that `build` produces a
        // `MethodInfo` with resolved types.
        builder.getReturnType().resolve(symbols, getDefiningType());
        for (Parameter parameter : builder.getParameters()) {
            parameter.resolve(symbols);
        }
        
        methodInfo = builder.build();
    }
    
    public TypeRef getReturnTypeRef() {
        return builder.getReturnType().getRef();
    }
    
    public LocalVariableScope getLocals() {
		return locals;
    }

    public ModifierGroup getModifiers() {
        return modifiers;
    }
    
}
