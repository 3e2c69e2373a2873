/*
 * Lists one accessor per printable kind: Apex declarations, statements and expressions; SOQL query
 * clauses; SOSL search clauses; locations; and errors. Each accessor returns a Printer that takes
 * the node and a PrintContext. The PrintContext can carry query state across printers (entity,
 * count and aggregate flags, bind variables, nesting depth). Indentation is handled with
 * nestedPrinterFactory and indent. PrinterUtil builds one root factory and gets deeper levels by
 * calling nestedPrinterFactory repeatedly. Within the shown code, ParseException uses
 * userErrorPrinter and PrinterUtil.print uses typeRefPrinter.
 */
package apex.jorje.services.printers;

import apex.jorje.data.Loc;
import apex.jorje.data.Optional;
import apex.jorje.data.ast.AssignmentOp;
import apex.jorje.data.ast.BinaryOp;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.BooleanOp;
import apex.jorje.data.ast.Case;
import apex.jorje.data.ast.CatchBlock;
import apex.jorje.data.ast.ClassDecl;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.ElseBlock;
import apex.jorje.data.ast.EnumDecl;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.FinallyBlock;
import apex.jorje.data.ast.ForControl;
import apex.jorje.data.ast.FormalParameter;
import apex.jorje.data.ast.GroupedList;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.IfBlock;
import apex.jorje.data.ast.InterfaceDecl;
import apex.jorje.data.ast.Literal;
import apex.jorje.data.ast.MethodDecl;
import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.NameValueParameter;
import apex.jorje.data.ast.ObjectCreator;
import apex.jorje.data.ast.PostfixOp;
import apex.jorje.data.ast.PrefixOp;
import apex.jorje.data.ast.PropertyDecl;
import apex.jorje.data.ast.PropertyGetter;
import apex.jorje.data.ast.PropertySetter;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.TriggerUsage;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.data.errors.LexicalError;
import apex.jorje.data.errors.SyntaxError;
import apex.jorje.data.errors.UserError;
import apex.jorje.data.soql.BindClause;
import apex.jorje.data.soql.BindExpr;
import apex.jorje.data.soql.CaseExpr;
import apex.jorje.data.soql.CaseOp;
import apex.jorje.data.soql.ColonExpr;
import apex.jorje.data.soql.DataCategory;
import apex.jorje.data.soql.DistanceFunctionExpr;
import apex.jorje.data.soql.ElseExpr;
import apex.jorje.data.soql.Field;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.data.soql.FromClause;
import apex.jorje.data.soql.FromExpr;
import apex.jorje.data.soql.GroupByClause;
import apex.jorje.data.soql.HavingClause;
import apex.jorje.data.soql.LimitClause;
import apex.jorje.data.soql.OffsetClause;
import apex.jorje.data.soql.OrderByClause;
import apex.jorje.data.soql.OrderByExpr;
import apex.jorje.data.soql.Query;
import apex.jorje.data.soql.QueryExpr;
import apex.jorje.data.soql.QueryLiteral;
import apex.jorje.data.soql.QueryOp;
import apex.jorje.data.soql.QueryOption;
import apex.jorje.data.soql.SelectClause;
import apex.jorje.data.soql.SelectExpr;
import apex.jorje.data.soql.SoqlUsingClause;
import apex.jorje.data.soql.TrackingType;
import apex.jorje.data.soql.UpdateStatsClause;
import apex.jorje.data.soql.UsingExpr;
import apex.jorje.data.soql.WhenExpr;
import apex.jorje.data.soql.WhenOp;
import apex.jorje.data.soql.WhereClause;
import apex.jorje.data.soql.WhereExpr;
import apex.jorje.data.soql.WithClause;
import apex.jorje.data.sosl.FindClause;
import apex.jorje.data.sosl.InClause;
import apex.jorje.data.sosl.ReturningClause;
import apex.jorje.data.sosl.ReturningExpr;
import apex.jorje.data.sosl.ReturningSelectExpr;
import apex.jorje.data.sosl.Search;
import apex.jorje.data.sosl.SoslUsingClause;
import apex.jorje.data.sosl.WithDataCategoryClause;
import apex.jorje.data.sosl.WithDivisionClause;
import apex.jorje.data.sosl.WithNetworkClause;
import apex.jorje.data.sosl.WithSnippetClause;

public interface PrinterFactory {
    /**
     * Returns a factory one indent level deeper. PrinterUtil.getFactory(2) equals
     * nestedPrinterFactory().nestedPrinterFactory() on the root factory.
     */
    public PrinterFactory nestedPrinterFactory();

    /**
     * The indent text of this factory's level. The root built by PrinterUtil is given "\t".
     */
    public String indent();

    /**
     * Has the same input type as identifiersPrinter, so pick the intended one by name: both take
     * an Iterable of Identifier.
     */
    public Printer<Iterable<Identifier>> dottedIdentifier();

    /**
     * The input is an apex.jorje.data Optional, so the statement may be absent.
     */
    public Printer<Optional<Stmnt>> optionalNestedStmntPrinter();

    public Printer<Stmnt> stmntPrinter();

    public Printer<MethodDecl> methodDeclPrinter();

    public Printer<PropertyDecl> propertyDeclPrinter();

    public Printer<PropertySetter> propertySetterPrinter();

    public Printer<PropertyGetter> propertyGetterPrinter();

    public Printer<ClassDecl> classDeclPrinter();

    public Printer<InterfaceDecl> interfaceDeclPrinter();

    public Printer<Expr> exprPrinter();

    public Printer<TypeRef> typeRefPrinter();

    public Printer<EnumDecl> enumDeclPrinter();

    public Printer<VariableDecls> variableDeclsPrinter();

    public Printer<VariableDecl> variableDeclPrinter();

    public Printer<BlockMember> blockMemberPrinter();

    /**
     * Takes the whole modifier list. modifierPrinter prints a single modifier.
     */
    public Printer<Iterable<Modifier>> modifiersPrinter();

    public Printer<TriggerUsage> triggerUsagePrinter();

    /**
     * Takes a GroupedList of usages. triggerUsagePrinter prints a single usage.
     */
    public Printer<GroupedList<TriggerUsage>> triggerUsagesPrinter();

    public Printer<CompilationUnit> compilationUnitPrinter();

    /**
     * Takes a list of type references. typeRefPrinter prints a single one.
     */
    public Printer<Iterable<TypeRef>> typeRefsPrinter();

    /**
     * The group of identifiers is optional, so the printer must accept an absent value.
     */
    public Printer<Optional<GroupedList<Identifier>>> formalTypeArgumentsPrinter();

    public Printer<Iterable<Identifier>> identifiersPrinter();

    /**
     * Takes the whole parameter list. formalParameterPrinter prints a single parameter.
     */
    public Printer<Iterable<FormalParameter>> formalParametersPrinter();

    public Printer<Iterable<Expr>> exprListPrinter();

    public Printer<FormalParameter> formalParameterPrinter();

    public Printer<Identifier> identifierPrinter();

    public Printer<Modifier> modifierPrinter();

    public Printer<Case> casePrinter();

    /**
     * The SOQL printers start here. PrintContext offers entity, count, aggregate, for-update and
     * query-depth state for these clauses.
     */
    public Printer<Query> queryPrinter();

    public Printer<SelectClause> selectPrinter();

    public Printer<FromClause> fromPrinter();

    public Printer<WhereClause> wherePrinter();

    public Printer<WithClause> withPrinter();

    public Printer<GroupByClause> groupByPrinter();

    public Printer<HavingClause> havingPrinter();

    public Printer<OrderByClause> orderByPrinter();

    public Printer<OrderByExpr> orderByExprPrinter();

    public Printer<LimitClause> limitPrinter();

    public Printer<OffsetClause> offsetPrinter();

    public Printer<BindClause> bindPrinter();

    /**
     * This BindExpr is the SOQL node type from apex.jorje.data.soql, not PrintContext.BindExpr.
     */
    public Printer<BindExpr> bindExprPrinter();

    public Printer<TrackingType> trackingTypePrinter();

    public Printer<UpdateStatsClause> updateStatsOptionsPrinter();

    public Printer<QueryOption> queryOptionPrinter();

    public Printer<SelectExpr> selectExprPrinter();

    public Printer<CaseExpr> caseExprPrinter();

    public Printer<Field> fieldPrinter();

    public Printer<FieldIdentifier> fieldIdentifierPrinter();

    public Printer<CaseOp> caseOpPrinter();

    public Printer<WhenExpr> whenExprPrinter();

    public Printer<ElseExpr> elseExprPrinter();

    public Printer<WhenOp> whenOpPrinter();

    public Printer<FromExpr> fromExprPrinter();

    public Printer<WhereExpr> whereExprPrinter();

    public Printer<QueryOp> queryOpPrinter();

    public Printer<QueryExpr> queryExprPrinter();

    public Printer<ColonExpr> colonExprPrinter();

    public Printer<QueryLiteral> queryLiteralPrinter();

    public Printer<DistanceFunctionExpr> distanceFunctionExprPrinter();

    public Printer<DataCategory> dataCategoryPrinter();

    /**
     * The SOSL printers start here. PrintContext can hold the current Search through setSearch.
     */
    public Printer<FindClause> findPrinter();

    public Printer<InClause> inPrinter();

    public Printer<ReturningClause> returningPrinter();

    /**
     * Despite its general name, this takes the SOSL using clause. soqlUsingClausePrinter takes the
     * SOQL one.
     */
    public Printer<SoslUsingClause> usingPrinter();

    public Printer<ReturningExpr> returningExprPrinter();

    public Printer<ReturningSelectExpr> returningSelectExprPrinter();

    public Printer<WithDivisionClause> withDivisionPrinter();

    public Printer<WithDataCategoryClause> withDataCategoryPrinter();

    public Printer<WithNetworkClause> withNetworkPrinter();

    public Printer<Search> searchPrinter();

    public Printer<WithSnippetClause> withSnippetPrinter();

    /**
     * Unlike most accessors, this name has no Printer suffix.
     */
    public Printer<Loc> loc();

    public Printer<LexicalError> lexicalErrorPrinter();

    public Printer<SyntaxError> syntaxErrorPrinter();

    /**
     * ParseException.getError prints through this accessor.
     */
    public Printer<UserError> userErrorPrinter();

    public Printer<ForControl> forControlPrinter();

    /**
     * This name also has no Printer suffix.
     */
    public Printer<NameValueParameter> nameValueParameter();

    public Printer<IfBlock> ifBlockPrinter();

    public Printer<ElseBlock> elseBlockPrinter();

    public Printer<CatchBlock> catchBlockPrinter();

    public Printer<FinallyBlock> finallyBlockPrinter();

    public Printer<ObjectCreator> objectCreatorPrinter();

    public Printer<BinaryOp> binaryOpPrinter();

    public Printer<BooleanOp> booleanOpPrinter();

    public Printer<PrefixOp> prefixOpPrinter();

    public Printer<PostfixOp> postfixOpPrinter();

    public Printer<Literal> literalPrinter();

    public Printer<AssignmentOp> assignmentOpPrinter();

    public Printer<UsingExpr> usingExprPrinter();

    /**
     * Pairs with usingExprPrinter for SOQL using clauses.
     */
    public Printer<SoqlUsingClause> soqlUsingClausePrinter();
}
