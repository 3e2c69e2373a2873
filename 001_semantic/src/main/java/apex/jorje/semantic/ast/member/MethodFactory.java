/*
 * Builds `Method` nodes, either from parsed method declarations or from a ready-made method-info
 * builder. For parsed declarations it turns an optional statement into a body and adjusts the
 * modifiers. Methods inside triggers and anonymous blocks become static, and web-service methods
 * become global. Methods declared on the internal exception or object types are tagged as
 * system-generated rather than user-generated.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Optional;
import apex.jorje.data.ast.MethodDecl;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroupBuilder;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfoBuilder;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.UnitType;

public class MethodFactory {
    private MethodFactory() {}
    
    public static Method createUserMethod(final AstNode definingNode, MethodDecl method) {
        // Default modifiers sit at the method name's location and combine
        // `EXPLICIT_STATEMENT_EXECUTED` with the modifiers written in source.
        return createUserMethod(definingNode, ModifierGroup.builder()
                .setLoc(method.name.loc)
                .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
                .addAstModifiers(method.modifiers)
                .build(),
            method);
    }
    
	public static Method createUserMethod(final AstNode definingNode, ModifierGroup modifiers, MethodDecl method) {
	    final TypeInfo definingType = definingNode.getDefiningType();
        // A declaration with no statement gets `Statement.NOOP` as its root.
        Statement root = method.stmnt.match(new Optional.MatchBlock<Stmnt, Statement>() {
            @Override
            public Statement _case(Optional.Some<Stmnt> x) {
                return AstNodeFactory.create(definingNode, x.value);
            }

            @Override
            public Statement _case(Optional.None<Stmnt> x) {
                return Statement.NOOP;
            }
        });
        
        // Additions go into a builder copied from `modifiers`. The checks below read the original
        // group, so an added modifier does not feed into a later check.
        ModifierGroupBuilder newModifiersBuilder = modifiers.copy();
        
        // Methods in a trigger or anonymous unit are always made static, whether or not source
        // says so.
        if ((definingType.getUnitType() == UnitType.TRIGGER || definingType.getUnitType() == UnitType.ANONYMOUS)
                && modifiers.none(ModifierTypeInfos.STATIC)) {
        	newModifiersBuilder.addModifiers(ModifierTypeInfos.STATIC);
        }
        
        // `webService` implies `global`. A method that already has `global` is left as it is.
        if (modifiers.has(ModifierTypeInfos.WEB_SERVICE) && modifiers.none(ModifierTypeInfos.GLOBAL)) {
        	newModifiersBuilder.addModifiers(ModifierTypeInfos.GLOBAL);
        }
        ModifierGroup newModifiers = newModifiersBuilder.build();
        
        Generated generated = Generated.USER;
		// The defining type is compared by equivalence, and either internal type switches the
		// method to `SYSTEM`.
		if (TypeInfoEquivalence.isEquivalent(InternalTypeInfos.APEX_EXCEPTION, definingType)
				|| TypeInfoEquivalence.isEquivalent(InternalTypeInfos.APEX_OBJECT, definingType)) {
			generated = Generated.SYSTEM;
		}

        return new Method(
        	definingNode, 
        	StandardMethodInfo.builder()
        		.setDefiningType(definingType)
        		.setName(method.name)
        		.setFormalParameters(method.formalParameters.values)
        		.setReturnType(method.type)
        		.setModifiers(newModifiers)
        		.setGenerated(generated), 
		root);
	}

	/**
	 * Used when the caller has already built the method-info builder and the root statement.
	 */
	public static Method create(AstNode definingNode, StandardMethodInfoBuilder builder, Statement root) {
		return new Method(definingNode, builder, root);
	}
}
