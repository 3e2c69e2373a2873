/*
 * Models one local variable declaration statement in which one or more variables share a declared
 * type and a modifier group. The constructor builds the modifiers and wraps each accepted source
 * variable as a VariableDeclaration child. validate resolves the type, stops early if the type is
 * unresolved, void or not visible, and otherwise validates the modifiers and then each child. emit
 * delegates to the children in declaration order. getType needs validate or resolveType to have
 * run first.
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
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;
import apex.jorje.services.Version;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.List;

public class VariableDeclarationStatements extends Statement
    implements DeclarationStatement {
  private final Stmnt.VariableDeclStmnt stmnt;
  private final Loc loc;
  private final List<VariableDeclaration> declarations;
  private final ModifierGroup modifiers;
  /**
   * Stays null until validate or resolveType assigns it.
   */
  private TypeInfo type;

  public VariableDeclarationStatements(
      AstNode definingNode, Stmnt.VariableDeclStmnt stmnt) {
    super(definingNode);
    this.stmnt = stmnt;
    loc = Location.from(stmnt);
    // The group always carries EXPLICIT_STATEMENT_EXECUTED in addition to whatever modifiers were
    // written in the source.
    modifiers =
        ModifierGroup.builder()
            .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
            .addAstModifiers(stmnt.variableDecls.modifiers)
            .build();

    final ImmutableList.Builder<VariableDeclaration> builder = ImmutableList.builder();

    // Only declarations passing VARIABLE_DECLS_FILTER become children, kept in source order.
    // Traversal, validation and emission all follow that order.
    for (VariableDecl variable :
        Iterables.filter(stmnt.variableDecls.decls, AstNodeFactory.VARIABLE_DECLS_FILTER)) {
      builder.add(new VariableDeclaration(this, variable));
    }
    declarations = builder.build();
  }

  public TypeRef getTypeName() {
    return stmnt.variableDecls.type;
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    // Children are visited only when visit returns true, but visitEnd runs in every case.
    if (visitor.visit(this, scope)) {
      modifiers.traverse(visitor, scope);
      for (VariableDeclaration declaration : declarations) {
        declaration.traverse(visitor, scope);
      }
    }
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    // The type is looked up relative to the defining type, so the same type name can resolve
    // differently in different enclosing types.
    type = symbols.lookupTypeInfo(getDefiningType(), stmnt.variableDecls.type);

    if (!type.isResolved()) {
      // Returns without validating the modifiers or any declaration, so an unresolved type yields
      // only the errors computed from that type.
      scope.getErrors().markInvalid(this, UnresolvedErrorCalculator.getErrors(type));
      return;
    }

    // Make sure that variable declarations don't use this type.
    if (type.equals(TypeInfos.VOID) && Version.V168.isLessThanOrEqual(VersionUtil.get(this))) {
      scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.void.variable"));
      return;
    }

    // Both checks must pass. Failing either one reports the same "type.not.visible" error. The
    // test-method flag lets isTypeVisible apply test-only access.
    if (!Visibility.isTypeSfdcOnlyVisibleFromCurrentType(symbols, getDefiningType(), type)
        || !Visibility.isTypeVisible(
            symbols.getAccessEvaluator(), getDefiningType(), type, scope.isTestMethod())) {
      scope.getErrors().markInvalid(this, I18nSupport.getLabel("type.not.visible", new Object[]{type}));
      return;
    }

    // The modifiers are validated before the individual declarations.
    modifiers.validate(symbols, scope);

    for (VariableDeclaration declaration : declarations) {
      declaration.validate(symbols, scope);
    }
  }

  @Override
  public void emit(Emitter emitter) {
    for (VariableDeclaration declaration : declarations) {
      declaration.emit(emitter);
    }
  }

  @Override
  public Loc getLoc() {
    return loc;
  }

  @Override
  public TypeInfo getType() {
    // The assert only fires when assertions are enabled. Otherwise this returns null if neither
    // validate nor resolveType has run.
    assert type != null;

    return type;
  }

  @Override
  public ModifierGroup getModifiers() {
    return modifiers;
  }

  /**
   * Sets the type with no visibility or void checks and no error reporting, so getType works
   * without a full validate.
   */
  public void resolveType(SymbolResolver symbols) {
    type = symbols.lookupTypeInfo(getDefiningType(), stmnt.variableDecls.type);
  }
}
