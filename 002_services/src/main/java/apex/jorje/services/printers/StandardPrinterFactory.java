/*
 * Hands out printers that turn syntax trees, SOQL and SOSL queries, source locations and compiler
 * errors back into text. Printers built with this factory as their argument can ask it for the
 * printers of their child nodes, so printing nested structures recurses through these methods
 * rather than through direct links between printer classes. Other printers are assembled here from
 * the results of other factory methods; type references, for example, are built from the
 * dotted-identifier printer. The only state is a nesting level and an indent string, both fixed at
 * construction. Deeper output goes through a new factory from nestedPrinterFactory, whose indent()
 * is one indent string longer.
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
import apex.jorje.services.printers.ast.AnnotationParameterPrinter;
import apex.jorje.services.printers.ast.AssignmentOpPrinter;
import apex.jorje.services.printers.ast.BinaryOpPrinter;
import apex.jorje.services.printers.ast.BlockMemberPrinter;
import apex.jorje.services.printers.ast.BooleanOpPrinter;
import apex.jorje.services.printers.ast.CasePrinter;
import apex.jorje.services.printers.ast.CatchBlockPrinter;
import apex.jorje.services.printers.ast.ClassDeclPrinter;
import apex.jorje.services.printers.ast.CompilationUnitPrinter;
import apex.jorje.services.printers.ast.ElseBlockPrinter;
import apex.jorje.services.printers.ast.EnumDeclPrinter;
import apex.jorje.services.printers.ast.ExprPrinter;
import apex.jorje.services.printers.ast.FinallyBlockPrinter;
import apex.jorje.services.printers.ast.ForControlPrinter;
import apex.jorje.services.printers.ast.FormalParameterPrinter;
import apex.jorje.services.printers.ast.GroupedListPrinter;
import apex.jorje.services.printers.ast.IdentifierPrinter;
import apex.jorje.services.printers.ast.IfBlockPrinter;
import apex.jorje.services.printers.ast.InterfaceDeclPrinter;
import apex.jorje.services.printers.ast.JavaRefPrinter;
import apex.jorje.services.printers.ast.LiteralPrinter;
import apex.jorje.services.printers.ast.MethodDeclPrinter;
import apex.jorje.services.printers.ast.ModifierPrinter;
import apex.jorje.services.printers.ast.NameValueParameterPrinter;
import apex.jorje.services.printers.ast.ObjectCreatorPrinter;
import apex.jorje.services.printers.ast.OptionalNestedStatementPrinter;
import apex.jorje.services.printers.ast.OptionalPrinter;
import apex.jorje.services.printers.ast.PostfixOpPrinter;
import apex.jorje.services.printers.ast.PrefixOpPrinter;
import apex.jorje.services.printers.ast.PropertyDeclPrinter;
import apex.jorje.services.printers.ast.PropertyGetterPrinter;
import apex.jorje.services.printers.ast.PropertySetterPrinter;
import apex.jorje.services.printers.ast.StmntPrinter;
import apex.jorje.services.printers.ast.TriggerUsagePrinter;
import apex.jorje.services.printers.ast.TypeRefPrinter;
import apex.jorje.services.printers.ast.VariableDeclPrinter;
import apex.jorje.services.printers.ast.VariableDeclsPrinter;
import apex.jorje.services.printers.errors.LexicalErrorPrinter;
import apex.jorje.services.printers.errors.SyntaxErrorPrinter;
import apex.jorje.services.printers.errors.UserErrorPrinter;
import apex.jorje.services.printers.location.LocPrinter;
import apex.jorje.services.printers.soql.BindExprPrinter;
import apex.jorje.services.printers.soql.BindPrinter;
import apex.jorje.services.printers.soql.CaseExprPrinter;
import apex.jorje.services.printers.soql.CaseOpPrinter;
import apex.jorje.services.printers.soql.ColonExprPrinter;
import apex.jorje.services.printers.soql.DataCategoryPrinter;
import apex.jorje.services.printers.soql.DistanceFunctionExprPrinter;
import apex.jorje.services.printers.soql.ElseExprPrinter;
import apex.jorje.services.printers.soql.FieldIdentifierPrinter;
import apex.jorje.services.printers.soql.FieldPrinter;
import apex.jorje.services.printers.soql.FromClausePrinter;
import apex.jorje.services.printers.soql.FromExprPrinter;
import apex.jorje.services.printers.soql.GroupByPrinter;
import apex.jorje.services.printers.soql.HavingPrinter;
import apex.jorje.services.printers.soql.LimitPrinter;
import apex.jorje.services.printers.soql.OffsetPrinter;
import apex.jorje.services.printers.soql.OrderByExprPrinter;
import apex.jorje.services.printers.soql.OrderByPrinter;
import apex.jorje.services.printers.soql.QueryExprPrinter;
import apex.jorje.services.printers.soql.QueryLiteralPrinter;
import apex.jorje.services.printers.soql.QueryOpPrinter;
import apex.jorje.services.printers.soql.QueryOptionPrinter;
import apex.jorje.services.printers.soql.QueryPrinter;
import apex.jorje.services.printers.soql.SelectExprPrinter;
import apex.jorje.services.printers.soql.SelectPrinter;
import apex.jorje.services.printers.soql.SoqlUsingPrinter;
import apex.jorje.services.printers.soql.TrackingTypePrinter;
import apex.jorje.services.printers.soql.UpdateStatsOptionsPrinter;
import apex.jorje.services.printers.soql.UsingExprPrinter;
import apex.jorje.services.printers.soql.WhenExprPrinter;
import apex.jorje.services.printers.soql.WhenOpPrinter;
import apex.jorje.services.printers.soql.WhereExprPrinter;
import apex.jorje.services.printers.soql.WherePrinter;
import apex.jorje.services.printers.soql.WithPrinter;
import apex.jorje.services.printers.sosl.FindPrinter;
import apex.jorje.services.printers.sosl.InPrinter;
import apex.jorje.services.printers.sosl.ReturningExprPrinter;
import apex.jorje.services.printers.sosl.ReturningPrinter;
import apex.jorje.services.printers.sosl.ReturningSelectExprPrinter;
import apex.jorje.services.printers.sosl.SearchPrinter;
import apex.jorje.services.printers.sosl.SoslUsingPrinter;
import apex.jorje.services.printers.sosl.WithDataCategoryPrinter;
import apex.jorje.services.printers.sosl.WithDivisionPrinter;
import apex.jorje.services.printers.sosl.WithNetworkPrinter;
import apex.jorje.services.printers.sosl.WithSnippetPrinter;

import com.google.common.base.Strings;

/**
 * The printer factory used throughout: it builds each printer when asked, wired to this factory,
 * and indents by the indent string repeated once per nesting level.
 */
public class StandardPrinterFactory implements PrinterFactory {

    /**
     * How many times indent() repeats the indent string. Each nestedPrinterFactory step adds one,
     * and nothing in this class lowers it.
     */
    private final int level;
    /**
     * The text for a single level, passed unchanged to every factory derived from this one.
     */
    private final String indent;

    /**
     * Neither argument is checked here. A null indent or a negative level only fails later, when
     * indent() passes them to Strings.repeat, which rejects both.
     */
    public StandardPrinterFactory(int level, String indent) {
        this.level = level;
        this.indent = indent;
    }

    /**
     * Returns a new factory instead of changing this one, so printers already bound to this
     * factory keep their level. For example, level 1 with indent "\t" gives a factory at level 2
     * with the same "\t".
     */
    @Override
    public PrinterFactory nestedPrinterFactory() {
        return new StandardPrinterFactory(level + 1, indent);
    }

    /**
     * Computed from the two fields on every call. Level 2 with indent "  " gives four spaces, and
     * level 0 gives the empty string whatever the indent is.
     */
    @Override
    public String indent() {
        return Strings.repeat(indent, level);
    }

    /**
     * Prints a qualified name such as a.b.c by giving the identifier printer to ListPrinter with
     * "." as its only non-empty string. typeRefPrinter builds on this.
     */
    @Override
    public Printer<Iterable<Identifier>> dottedIdentifier() {
        return ListPrinter.create(identifierPrinter(), ".", "", "");
    }

    /**
     * Like every printer constructed with this, it receives the factory at the current level. The
     * indentation it asks for therefore matches the caller's depth unless it fetches a nested
     * factory itself.
     */
    @Override
    public Printer<Optional<Stmnt>> optionalNestedStmntPrinter() {
        return new OptionalNestedStatementPrinter(this);
    }

    @Override
    public Printer<Stmnt> stmntPrinter() {
        return new StmntPrinter(this);
    }

    @Override
    public Printer<MethodDecl> methodDeclPrinter() {
        return new MethodDeclPrinter(this);
    }

    @Override
    public Printer<PropertyDecl> propertyDeclPrinter() {
        return new PropertyDeclPrinter(this);
    }

    @Override
    public Printer<PropertySetter> propertySetterPrinter() {
        return new PropertySetterPrinter(this);
    }

    @Override
    public Printer<PropertyGetter> propertyGetterPrinter() {
        return new PropertyGetterPrinter(this);
    }

    @Override
    public Printer<ClassDecl> classDeclPrinter() {
        return new ClassDeclPrinter(this);
    }

    @Override
    public Printer<InterfaceDecl> interfaceDeclPrinter() {
        return new InterfaceDeclPrinter(this);
    }

    /**
     * Every list method that needs expressions calls this once per list printer, so all elements
     * of that list share a single expression printer.
     */
    @Override
    public Printer<Expr> exprPrinter() {
        return new ExprPrinter(this);
    }

    /**
     * Assembled here rather than handed the factory. The name part comes from dottedIdentifier,
     * and the Java reference part is wrapped in OptionalPrinter with only empty strings around it.
     */
    @Override
    public Printer<TypeRef> typeRefPrinter() {
        return new TypeRefPrinter(dottedIdentifier(), OptionalPrinter.create(new JavaRefPrinter(), "", "", ""));
    }

    @Override
    public Printer<EnumDecl> enumDeclPrinter() {
        return new EnumDeclPrinter(this);
    }

    @Override
    public Printer<VariableDecls> variableDeclsPrinter() {
        return new VariableDeclsPrinter(this);
    }

    @Override
    public Printer<VariableDecl> variableDeclPrinter() {
        return new VariableDeclPrinter(this);
    }

    @Override
    public Printer<BlockMember> blockMemberPrinter() {
        return new BlockMemberPrinter(this);
    }

    /**
     * Passes " " both as the separator and as the last argument, where the comma-separated list
     * printers in this class pass an empty string in that position. Each element is printed by
     * modifierPrinter.
     */
    @Override
    public Printer<Iterable<Modifier>> modifiersPrinter() {
        return ListPrinter.create(modifierPrinter(), " ", "", " ");
    }

    @Override
    public Printer<TriggerUsage> triggerUsagePrinter() {
        return new TriggerUsagePrinter();
    }

    /**
     * Groups trigger usages with ", " between them and "(" and ")" as the other two strings, over
     * a fresh triggerUsagePrinter.
     */
    @Override
    public Printer<GroupedList<TriggerUsage>> triggerUsagesPrinter() {
        return GroupedListPrinter.create(triggerUsagePrinter(), ", ", "(", ")");
    }

    /**
     * Receives this factory as it stands, so top-level output starts at whatever level the
     * caller's factory holds, for example no indent for a factory created with level 0.
     */
    @Override
    public Printer<CompilationUnit> compilationUnitPrinter() {
        return new CompilationUnitPrinter(this);
    }

    @Override
    public Printer<Iterable<TypeRef>> typeRefsPrinter() {
        return ListPrinter.create(typeRefPrinter(), ", ", "", "");
    }

    /**
     * Handles type parameters such as <K, V>. The identifier list is grouped with "<" and ">" and
     * then wrapped in OptionalPrinter, because the input is an Optional that may hold no list at
     * all.
     */
    @Override
    public Printer<Optional<GroupedList<Identifier>>> formalTypeArgumentsPrinter() {
        return OptionalPrinter.create(GroupedListPrinter.create(identifierPrinter(), ", ", "<", ">"), "", "", "");
    }

    @Override
    public Printer<Iterable<Identifier>> identifiersPrinter() {
        return ListPrinter.create(identifierPrinter(), ", ", "", "");
    }

    @Override
    public Printer<Iterable<FormalParameter>> formalParametersPrinter() {
        return ListPrinter.create(formalParameterPrinter(), ", ", "", "");
    }

    /**
     * Used for comma-separated expression lists, built on a single exprPrinter instance obtained
     * here.
     */
    @Override
    public Printer<Iterable<Expr>> exprListPrinter() {
        return ListPrinter.create(exprPrinter(), ", ", "", "");
    }

    /**
     * Built from three other factory methods. Any change to how modifiers, type references or
     * identifiers print here also changes how formal parameters print.
     */
    @Override
    public Printer<FormalParameter> formalParameterPrinter() {
        return new FormalParameterPrinter(modifiersPrinter(), typeRefPrinter(), identifierPrinter());
    }

    @Override
    public Printer<Identifier> identifierPrinter() {
        return new IdentifierPrinter();
    }

    /**
     * The modifier and its annotation parameters each get their own fresh identifier printer; no
     * instance is shared between them.
     */
    @Override
    public Printer<Modifier> modifierPrinter() {
        return new ModifierPrinter(identifierPrinter(), new AnnotationParameterPrinter(identifierPrinter()));
    }

    @Override
    public Printer<Case> casePrinter() {
        return new CasePrinter(this);
    }

    @Override
    public Printer<Query> queryPrinter() {
        return new QueryPrinter(this);
    }

    @Override
    public Printer<SelectClause> selectPrinter() {
        return new SelectPrinter(this);
    }

    @Override
    public Printer<FromClause> fromPrinter() {
        return new FromClausePrinter(this);
    }

    @Override
    public Printer<WhereClause> wherePrinter() {
        return new WherePrinter(this);
    }

    @Override
    public Printer<WithClause> withPrinter() {
        return new WithPrinter(this);
    }

    @Override
    public Printer<GroupByClause> groupByPrinter() {
        return new GroupByPrinter(this);
    }

    @Override
    public Printer<HavingClause> havingPrinter() {
        return new HavingPrinter(this);
    }

    @Override
    public Printer<OrderByClause> orderByPrinter() {
        return new OrderByPrinter(this);
    }

    @Override
    public Printer<OrderByExpr> orderByExprPrinter() {
        return new OrderByExprPrinter(this);
    }

    @Override
    public Printer<LimitClause> limitPrinter() {
        return new LimitPrinter(this);
    }

    @Override
    public Printer<OffsetClause> offsetPrinter() {
        return new OffsetPrinter(this);
    }

    @Override
    public Printer<BindClause> bindPrinter() {
        return new BindPrinter(this);
    }

    @Override
    public Printer<BindExpr> bindExprPrinter() {
        return new BindExprPrinter(this);
    }

    @Override
    public Printer<TrackingType> trackingTypePrinter() {
        return new TrackingTypePrinter();
    }

    @Override
    public Printer<UpdateStatsClause> updateStatsOptionsPrinter() {
        return new UpdateStatsOptionsPrinter();
    }

    @Override
    public Printer<QueryOption> queryOptionPrinter() {
        return new QueryOptionPrinter();
    }

    @Override
    public Printer<SelectExpr> selectExprPrinter() {
        return new SelectExprPrinter(this);
    }

    @Override
    public Printer<CaseExpr> caseExprPrinter() {
        return new CaseExprPrinter(this);
    }

    @Override
    public Printer<Field> fieldPrinter() {
        return new FieldPrinter(this);
    }

    /**
     * Only identifiers are needed here, so it receives an identifier printer rather than the whole
     * factory and never reads level or indent.
     */
    @Override
    public Printer<FieldIdentifier> fieldIdentifierPrinter() {
        return new FieldIdentifierPrinter(identifierPrinter());
    }

    @Override
    public Printer<CaseOp> caseOpPrinter() {
        return new CaseOpPrinter(this);
    }

    @Override
    public Printer<WhenExpr> whenExprPrinter() {
        return new WhenExprPrinter(this);
    }

    @Override
    public Printer<ElseExpr> elseExprPrinter() {
        return new ElseExprPrinter(this);
    }

    @Override
    public Printer<WhenOp> whenOpPrinter() {
        return new WhenOpPrinter(this);
    }

    @Override
    public Printer<FromExpr> fromExprPrinter() {
        return new FromExprPrinter(this);
    }

    @Override
    public Printer<WhereExpr> whereExprPrinter() {
        return new WhereExprPrinter(this);
    }

    @Override
    public Printer<QueryOp> queryOpPrinter() {
        return new QueryOpPrinter();
    }

    @Override
    public Printer<QueryExpr> queryExprPrinter() {
        return new QueryExprPrinter(this);
    }

    @Override
    public Printer<ColonExpr> colonExprPrinter() {
        return new ColonExprPrinter();
    }

    @Override
    public Printer<QueryLiteral> queryLiteralPrinter() {
        return new QueryLiteralPrinter();
    }

    @Override
    public Printer<DistanceFunctionExpr> distanceFunctionExprPrinter() {
        return new DistanceFunctionExprPrinter(this);
    }

    @Override
    public Printer<DataCategory> dataCategoryPrinter() {
        return new DataCategoryPrinter(this);
    }

    @Override
    public Printer<FindClause> findPrinter() {
        return new FindPrinter(this);
    }

    @Override
    public Printer<InClause> inPrinter() {
        return new InPrinter();
    }

    @Override
    public Printer<ReturningClause> returningPrinter() {
        return new ReturningPrinter(this);
    }

    /**
     * This is the SOSL using-clause printer. The SOQL counterpart is soqlUsingClausePrinter at the
     * end of the class, and it is built differently.
     */
    @Override
    public Printer<SoslUsingClause> usingPrinter() {
        return new SoslUsingPrinter();
    }

    @Override
    public Printer<ReturningExpr> returningExprPrinter() {
        return new ReturningExprPrinter(this);
    }

    @Override
    public Printer<ReturningSelectExpr> returningSelectExprPrinter() {
        return new ReturningSelectExprPrinter(this);
    }

    @Override
    public Printer<WithDivisionClause> withDivisionPrinter() {
        return new WithDivisionPrinter(this);
    }

    @Override
    public Printer<WithDataCategoryClause> withDataCategoryPrinter() {
        return new WithDataCategoryPrinter(this);
    }

    @Override
    public Printer<WithNetworkClause> withNetworkPrinter() {
        return new WithNetworkPrinter(this);
    }

    @Override
    public Printer<Search> searchPrinter() {
        return new SearchPrinter(this);
    }

    @Override
    public Printer<WithSnippetClause> withSnippetPrinter() {
        return new WithSnippetPrinter();
    }

    /**
     * Printers created with no constructor arguments, like this one, cannot reach the factory, so
     * their output never depends on its level or indent.
     */
    @Override
    public Printer<Loc> loc() {
        return new LocPrinter();
    }

    @Override
    public Printer<LexicalError> lexicalErrorPrinter() {
        return new LexicalErrorPrinter();
    }

    @Override
    public Printer<SyntaxError> syntaxErrorPrinter() {
        return new SyntaxErrorPrinter();
    }

    /**
     * Unlike the lexical and syntax error printers just above, this one receives the factory, so
     * it can obtain other printers from it.
     */
    @Override
    public Printer<UserError> userErrorPrinter() {
        return new UserErrorPrinter(this);
    }

    @Override
    public Printer<ForControl> forControlPrinter() {
        return new ForControlPrinter(this);
    }

    @Override
    public Printer<NameValueParameter> nameValueParameter() {
        return new NameValueParameterPrinter(this);
    }

    @Override
    public Printer<IfBlock> ifBlockPrinter() {
        return new IfBlockPrinter(this);
    }

    @Override
    public Printer<ElseBlock> elseBlockPrinter() {
        return new ElseBlockPrinter(this);
    }

    @Override
    public Printer<CatchBlock> catchBlockPrinter() {
        return new CatchBlockPrinter(this);
    }

    @Override
    public Printer<FinallyBlock> finallyBlockPrinter() {
        return new FinallyBlockPrinter(this);
    }

    @Override
    public Printer<ObjectCreator> objectCreatorPrinter() {
        return new ObjectCreatorPrinter(this);
    }

    @Override
    public Printer<BinaryOp> binaryOpPrinter() {
        return new BinaryOpPrinter();
    }

    @Override
    public Printer<BooleanOp> booleanOpPrinter() {
        return new BooleanOpPrinter();
    }

    /**
     * Receives a type reference printer built by typeRefPrinter, so the type references it prints
     * come out the same way as everywhere else in this factory.
     */
    @Override
    public Printer<PrefixOp> prefixOpPrinter() {
        return new PrefixOpPrinter(typeRefPrinter());
    }

    @Override
    public Printer<PostfixOp> postfixOpPrinter() {
        return new PostfixOpPrinter();
    }

    @Override
    public Printer<Literal> literalPrinter() {
        return new LiteralPrinter();
    }

    /**
     * Receives a fresh binaryOpPrinter, so it can delegate to the binary operator printer.
     */
    @Override
    public Printer<AssignmentOp> assignmentOpPrinter() {
        return new AssignmentOpPrinter(binaryOpPrinter());
    }

    /**
     * Receives a fieldIdentifierPrinter, which in turn is built on identifierPrinter. Each step in
     * that chain creates a new instance.
     */
    @Override
    public Printer<UsingExpr> usingExprPrinter() {
        return new UsingExprPrinter(fieldIdentifierPrinter());
    }

    /**
     * The last link of that chain. A call here builds a using-expression printer, a
     * field-identifier printer and an identifier printer anew, since nothing in this class is
     * cached between calls.
     */
    @Override
    public Printer<SoqlUsingClause> soqlUsingClausePrinter() {
        return new SoqlUsingPrinter(usingExprPrinter());
    }
}
