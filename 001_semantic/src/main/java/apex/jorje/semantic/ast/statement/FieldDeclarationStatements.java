/*
 * Declares one or more fields that share a written type and modifiers. The constructor creates a
 * FieldDeclaration for each variable that passes the filter. Each one refers back to this node for
 * its type name and modifiers. validate resolves the shared type and rejects it when unresolved,
 * when it is void (from V168 on) or when it is not visible. Only after that does it validate the
 * modifiers and then each field in order. emit emits the fields in declaration order.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.util.VersionUtil;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;
import apex.jorje.services.Version;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.List;

public class FieldDeclarationStatements extends Statement implements DeclarationStatement {
    private final Stmnt.VariableDeclStmnt stmnt;
    private final Loc loc;
    private final List<FieldDeclaration> declarations;
    private final ModifierGroup modifiers;
    private TypeInfo type;

    public FieldDeclarationStatements(AstNode definingNode, Stmnt.VariableDeclStmnt stmnt) {
        super(definingNode);
        this.stmnt = stmnt;
        this.loc = Location.from(stmnt);

        ImmutableList.Builder<FieldDeclaration> builder = ImmutableList.builder();
        // Only variables passing VARIABLE_DECLS_FILTER become FieldDeclaration nodes; the others
        // get no node.
        for (VariableDecl variable : Iterables.filter(stmnt.variableDecls.decls, AstNodeFactory.VARIABLE_DECLS_FILTER)) {
            builder.add(new FieldDeclaration(this, variable));
        }
        this.declarations = builder.build();
        // The group always carries EXPLICIT_STATEMENT_EXECUTED besides the written modifiers.
        // FieldDeclaration.emit reads the STATIC flag from this group.
        this.modifiers = ModifierGroup.builder()
                .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
                .addAstModifiers(stmnt.variableDecls.modifiers)
                .build();
    }

    public TypeRef getTypeName() {
        return stmnt.variableDecls.type;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            modifiers.traverse(visitor, scope);
            for (FieldDeclaration declaration : declarations) {
                declaration.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // type is stored before the checks, so getType returns it even when a later check fails.
        type = symbols.lookupTypeInfo(getDefiningType(), stmnt.variableDecls.type);
        if (!type.isResolved()) {
            scope.getErrors().markInvalid(this, UnresolvedErrorCalculator.getErrors(type));
            return;
        }

        // Void is rejected only when this node's version is V168 or later. Under earlier versions
        // a void field type passes this check.
        if (TypeInfoEquivalence.isEquivalent(type, TypeInfos.VOID) && Version.V168.isLessThanOrEqual(VersionUtil.get(this))) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.void.variable"));
            return;
        }

        // Failing either visibility check gives the same type.not.visible message, naming the
        // resolved type.
        if (!Visibility.isTypeSfdcOnlyVisibleFromCurrentType(symbols, getDefiningType(), type)
                || !Visibility.isTypeVisible(symbols.getAccessEvaluator(), getDefiningType(), type, false)) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("type.not.visible", new Object[]{type}));
            return;
        }

        // Any early return above skips the modifiers and every field, so each field's fieldInfo
        // stays null.
        modifiers.validate(symbols, scope);

        for (FieldDeclaration declaration : declarations) {
            declaration.validate(symbols, scope);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // Fields are emitted in list order. For example, in `Integer a = 1, b = a;` the store to a
        // is emitted before b's initializer.
        for (FieldDeclaration declaration : declarations) {
            declaration.emit(emitter);
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    @Override
    public TypeInfo getType() {
        // type is assigned only in validate, so calling this earlier fails the assert when
        // assertions are enabled.
        assert type != null;
        return type;
    }

    @Override
    public ModifierGroup getModifiers() {
        return modifiers;
    }
}
