/*
 * Defines resolved type descriptors for runtime and system types that other code refers to by
 * constant rather than by lookup. Because they are interface fields, each is implicitly public
 * static final and is built once when the interface is initialized. Each entry comes from
 * InternalTypeInfo.builder() and ends with buildResolved. It pairs a slash-separated byte code
 * name with the name written in Apex source, and can also set a namespace, basic type, unit type,
 * modifiers, methods, type arguments and parents. The two parent initializers at the top are
 * passed to setParents by later constants, so they must stay declared above those constants.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.bcl.EnumMethods;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.parent.ParentTableFactory;

public interface InternalTypeInfos {

  /**
   * Its get ignores the type it receives and always builds a parent table from
   * TypeInfos.EXCEPTION, so every type given this initializer gets a table from that same type;
   * the initializer is wrapped by Initializers.memoize. TypeInfos is read only when get runs, not
   * while this interface is being initialized. It must stay above APEX_EXCEPTION, because Java
   * rejects a simple-name forward reference in a field initializer.
   */
  Initializer<ParentTable, TypeInfo> PARENT_EXCEPTION =
      Initializers.memoize(
          new Initializer<ParentTable, TypeInfo>() {
            @Override
            public ParentTable get(TypeInfo type) {
              return ParentTableFactory.create(TypeInfos.EXCEPTION);
            }
          });

  /**
   * Same shape as PARENT_EXCEPTION but built from TypeInfos.OBJECT; every System entry below that
   * calls setParents(PARENT_OBJECT) gets a table built from that one type, so this field also has
   * to stay above them.
   */
  Initializer<ParentTable, TypeInfo> PARENT_OBJECT =
      Initializers.memoize(
          new Initializer<ParentTable, TypeInfo>() {
            @Override
            public ParentTable get(TypeInfo type) {
              return ParentTableFactory.create(TypeInfos.OBJECT);
            }
          });

  /**
   * Names come from the Java class itself through setNameViaClass instead of from literal strings;
   * CLASS and ENUM below do the same.
   */
  InternalTypeInfo THROWABLE = InternalTypeInfo.builder().setNameViaClass(Throwable.class).buildResolved();

  InternalTypeInfo CLASS = InternalTypeInfo.builder().setNameViaClass(Class.class).buildResolved();

  /**
   * Besides the class-derived names, this entry carries the shared EnumMethods.METHODS table and
   * global virtual modifiers, which THROWABLE and CLASS do not get.
   */
  InternalTypeInfo ENUM = InternalTypeInfo.builder()
          .setNameViaClass(Enum.class)
          .setMethods(EnumMethods.METHODS)
          .setModifiers(ModifierGroups.GLOBAL_VIRTUAL)
          .buildResolved();

  /**
   * The byte code name and the Apex name differ here: source refers to Trigger, while the byte
   * code name is the full slash path.
   */
  InternalTypeInfo TRIGGER = InternalTypeInfo.builder()
          .setByteCodeName("com/salesforce/spi/Trigger")
          .setApexName("Trigger")
          .buildResolved();

  /**
   * Both names are the literal null, and no other entry in this interface uses BasicType.NULL.
   */
  InternalTypeInfo NULL = InternalTypeInfo.builder()
          .setByteCodeName("null")
          .setApexName("null")
          .setBasicType(BasicType.NULL)
          .buildResolved();

  // JVM primitive types, named by their type signatures
  TypeInfo PRIMITIVE_BOOLEAN = InternalTypeInfo.builder()
          .setApexByteCodeName("Z")
          .setTypeSignature("Z")
          .buildResolved();

  TypeInfo PRIMITIVE_INTEGER = InternalTypeInfo.builder()
          .setApexByteCodeName("I")
          .setTypeSignature("I")
          .buildResolved();

  /**
   * J, not L, is the JVM descriptor for long, because L begins object descriptors such as
   * Ljava/lang/String;.
   */
  TypeInfo PRIMITIVE_LONG = InternalTypeInfo.builder()
          .setApexByteCodeName("J")
          .setTypeSignature("J")
          .buildResolved();

  TypeInfo PRIMITIVE_DOUBLE = InternalTypeInfo.builder()
          .setApexByteCodeName("D")
          .setTypeSignature("D")
          .buildResolved();

  /**
   * Gets BasicType.EXCEPTION, the System namespace, its parents from PARENT_EXCEPTION, and the
   * same global virtual modifiers as ENUM and APEX_OBJECT.
   */
  InternalTypeInfo APEX_EXCEPTION =
      InternalTypeInfo.builder()
          .setByteCodeName("System/ApexBaseException")
          .setApexName("System.ApexBaseException")
          .setBasicType(BasicType.EXCEPTION)
          .setNamespace(Namespaces.SYSTEM)
          .setParents(PARENT_EXCEPTION)
          .setModifiers(ModifierGroups.GLOBAL_VIRTUAL)
          .buildResolved();

  /**
   * Shares the simple name Approval with SOBJECT_APPROVAL below; the two are kept apart by byte
   * code name, namespace and basic type, and SYSTEM_BUSINESS_HOURS and SOBJECT_BUSINESS_HOURS are
   * split the same way.
   */
  InternalTypeInfo SYSTEM_APPROVAL = InternalTypeInfo.builder()
          .setByteCodeName("com/salesforce/api/Approval")
          .setApexName("System.Approval")
          .setNamespace(Namespaces.SYSTEM)
          .setParents(PARENT_OBJECT)
          .buildResolved();

  InternalTypeInfo SYSTEM_BUSINESS_HOURS = InternalTypeInfo.builder()
          .setByteCodeName("System/BusinessHours")
          .setApexName("System.BusinessHours")
          .setNamespace(Namespaces.SYSTEM)
          .setParents(PARENT_OBJECT)
          .buildResolved();

  InternalTypeInfo SYSTEM_ROUNDING_MODE = InternalTypeInfo.builder()
          .setByteCodeName("System/RoundingMode")
          .setApexName("System.RoundingMode")
          .setNamespace(Namespaces.SYSTEM)
          .setParents(PARENT_OBJECT)
          .buildResolved();

  /**
   * Gets the object parent table and the same global virtual modifiers as APEX_EXCEPTION, but sets
   * no basic type.
   */
  InternalTypeInfo APEX_OBJECT =
      InternalTypeInfo.builder()
          .setByteCodeName("System/ApexBaseClass")
          .setApexName("System.ApexBaseClass")
          .setNamespace(Namespaces.SYSTEM)
          .setParents(PARENT_OBJECT)
          .setModifiers(ModifierGroups.GLOBAL_VIRTUAL)
          .buildResolved();

  /**
   * Only names and namespace are set; no parents, modifiers or unit type are given here.
   */
  InternalTypeInfo SYSTEM = InternalTypeInfo.builder()
          .setByteCodeName("com/salesforce/api/System")
          .setApexName("System")
          .setNamespace(Namespaces.SYSTEM)
          .buildResolved();

  /**
   * Marked UnitType.ENUM but, unlike ENUM above, given no method table or modifiers here.
   */
  InternalTypeInfo SYSTEM_STATUS_CODE = InternalTypeInfo.builder()
          .setByteCodeName("System/StatusCode")
          .setApexName("System.StatusCode")
          .setNamespace(Namespaces.SYSTEM)
          .setUnitType(UnitType.ENUM)
          .buildResolved();

  InternalTypeInfo SYSTEM_TYPE = InternalTypeInfo.builder()
          .setByteCodeName("System/Type")
          .setApexName("System.Type")
          .setNamespace(Namespaces.SYSTEM)
          .buildResolved();

  InternalTypeInfo SYSTEM_PATTERN = InternalTypeInfo.builder()
          .setByteCodeName("System/Pattern")
          .setApexName("System.Pattern")
          .setNamespace(Namespaces.SYSTEM)
          .buildResolved();

  InternalTypeInfo SYSTEM_MATCHER = InternalTypeInfo.builder()
          .setByteCodeName("System/Matcher")
          .setApexName("System.Matcher")
          .setNamespace(Namespaces.SYSTEM)
          .buildResolved();

  /**
   * Flagged as an interface with no type arguments, while SYSTEM_ITERABLE and SYSTEM_ITERATOR
   * below are interfaces that also take ArgumentTypeInfos.T.
   */
  InternalTypeInfo SYSTEM_SCHEDULABLE = InternalTypeInfo.builder()
          .setByteCodeName("System/Schedulable")
          .setApexName("System.Schedulable")
          .setNamespace(Namespaces.SYSTEM)
          .setUnitType(UnitType.INTERFACE)
          .buildResolved();

  InternalTypeInfo SYSTEM_SCHEDULABLE_CONTEXT = InternalTypeInfo.builder()
          .setByteCodeName("System/SchedulableContext")
          .setApexName("System.SchedulableContext")
          .setNamespace(Namespaces.SYSTEM)
          .setUnitType(UnitType.INTERFACE)
          .buildResolved();

  /**
   * Generic over ArgumentTypeInfos.T; SYSTEM_ITERATOR below is declared the same way.
   */
  InternalTypeInfo SYSTEM_ITERABLE = InternalTypeInfo.builder()
          .setByteCodeName("System/Iterable")
          .setApexName("System.Iterable")
          .setNamespace(Namespaces.SYSTEM)
          .setUnitType(UnitType.INTERFACE)
          .setTypeArguments(ArgumentTypeInfos.T)
          .buildResolved();

  InternalTypeInfo SYSTEM_ITERATOR = InternalTypeInfo.builder()
          .setByteCodeName("System/Iterator")
          .setApexName("System.Iterator")
          .setNamespace(Namespaces.SYSTEM)
          .setUnitType(UnitType.INTERFACE)
          .setTypeArguments(ArgumentTypeInfos.T)
          .buildResolved();

  /**
   * The namespace is SYSTEM, but the Apex name has no System. prefix, so the bare name
   * PageReference is what this entry records; SYSTEM_VERSION follows the same pattern.
   */
  InternalTypeInfo SYSTEM_PAGE_REFERENCE = InternalTypeInfo.builder()
          .setByteCodeName("com/salesforce/api/System/PageReference")
          .setApexName("PageReference")
          .setNamespace(Namespaces.SYSTEM)
          .buildResolved();

  InternalTypeInfo SYSTEM_VERSION = InternalTypeInfo.builder()
          .setByteCodeName("com/salesforce/api/System/Version")
          .setApexName("Version")
          .setNamespace(Namespaces.SYSTEM)
          .buildResolved();

  /**
   * No namespace is set, unlike the System and Database entries around it.
   */
  InternalTypeInfo PACKAGE_VERSION = InternalTypeInfo.builder()
          .setByteCodeName("com/salesforce/api/Package/Version")
          .setApexName("Package.Version")
          .buildResolved();

  /**
   * All Database entries use Namespaces.DATABASE. Their byte code names come in two forms, with or
   * without the leading api package path (compare DMLOptions with DeleteResult), and each is given
   * as a literal, so neither form can be derived from the Apex name.
   */
  InternalTypeInfo DATABASE = InternalTypeInfo.builder()
          .setByteCodeName("com/salesforce/api/Database")
          .setApexName("Database")
          .setNamespace(Namespaces.DATABASE)
          .buildResolved();

  InternalTypeInfo DATABASE_DML_OPTIONS = InternalTypeInfo.builder()
          .setByteCodeName("Database/DMLOptions")
          .setApexName("Database.DMLOptions")
          .setNamespace(Namespaces.DATABASE)
          .buildResolved();

  InternalTypeInfo DATABASE_DELETE_RESULT = InternalTypeInfo.builder()
          .setByteCodeName("com/salesforce/api/Database/DeleteResult")
          .setApexName("Database.DeleteResult")
          .setNamespace(Namespaces.DATABASE)
          .buildResolved();

  InternalTypeInfo DATABASE_SAVE_RESULT = InternalTypeInfo.builder()
          .setByteCodeName("com/salesforce/api/Database/SaveResult")
          .setApexName("Database.SaveResult")
          .setNamespace(Namespaces.DATABASE)
          .buildResolved();

  InternalTypeInfo DATABASE_UPSERT_RESULT = InternalTypeInfo.builder()
         .setByteCodeName("com/salesforce/api/Database/UpsertResult")
         .setApexName("Database.UpsertResult")
         .setNamespace(Namespaces.DATABASE)
         .buildResolved();

  InternalTypeInfo DATABASE_UNDELETE_RESULT = InternalTypeInfo.builder()
         .setByteCodeName("com/salesforce/api/Database/UndeleteResult")
         .setApexName("Database.UndeleteResult")
         .setNamespace(Namespaces.DATABASE)
         .buildResolved();

  InternalTypeInfo DATABASE_MERGE_RESULT = InternalTypeInfo.builder()
         .setByteCodeName("com/salesforce/api/Database/MergeResult")
         .setApexName("Database.MergeResult")
         .setNamespace(Namespaces.DATABASE)
         .buildResolved();

  InternalTypeInfo DATABASE_QUERY_LOCATOR = InternalTypeInfo.builder()
          .setByteCodeName("com/salesforce/api/Database/QueryLocator")
          .setApexName("Database.QueryLocator")
          .setNamespace(Namespaces.DATABASE)
          .buildResolved();

  InternalTypeInfo DATABASE_QUERY_LOCATOR_CHUNK_ITERATOR = InternalTypeInfo.builder()
          .setByteCodeName("Database/QueryLocatorChunkIterator")
          .setApexName("Database.QueryLocatorChunkIterator")
          .setNamespace(Namespaces.DATABASE)
          .buildResolved();

  InternalTypeInfo DATABASE_QUERY_LOCATOR_ITERATOR = InternalTypeInfo.builder()
          .setByteCodeName("Database/QueryLocatorIterator")
          .setApexName("Database.QueryLocatorIterator")
          .setNamespace(Namespaces.DATABASE)
          .buildResolved();

  InternalTypeInfo DATABASE_BATCHABLE = InternalTypeInfo.builder()
          .setByteCodeName("Database/Batchable")
          .setApexName("Database.Batchable")
          .setNamespace(Namespaces.DATABASE)
          .buildResolved();

  /**
   * Only the two names are set, with no namespace, basic type or parents.
   */
  InternalTypeInfo SOBJECT_METHODS = InternalTypeInfo.builder()
          .setByteCodeName("com/salesforce/api/interop/common/apex/runtime/bytecode/SObjectMethods")
          .setApexName("SObjectMethods")
          .buildResolved();

  /**
   * The SObject entries set BasicType.SOBJECT and no namespace, and their byte code names sit
   * under an entity path.
   */
  InternalTypeInfo SOBJECT_USER = InternalTypeInfo.builder()
          .setByteCodeName("com/salesforce/api/entity/User")
          .setApexName("User")
          .setBasicType(BasicType.SOBJECT)
          .buildResolved();

  InternalTypeInfo SOBJECT_BUSINESS_HOURS = InternalTypeInfo.builder()
          .setByteCodeName("com/salesforce/api/entity/BusinessHours")
          .setApexName("BusinessHours")
          .setBasicType(BasicType.SOBJECT)
          .buildResolved();

  InternalTypeInfo SOBJECT_APPROVAL = InternalTypeInfo.builder()
          .setByteCodeName("com/salesforce/api/entity/Approval")
          .setApexName("Approval")
          .setBasicType(BasicType.SOBJECT)
          .buildResolved();

  InternalTypeInfo SOBJECT_AGGREGATE_RESULT = InternalTypeInfo.builder()
          .setByteCodeName("com/salesforce/api/entity/AggregateResult")
          .setApexName("AggregateResult")
          .setBasicType(BasicType.SOBJECT)
          .buildResolved();

  /**
   * Approval entries use Namespaces.APPROVAL; APPROVAL_PROCESS_RESPONSE records the Apex name
   * Approval.ProcessResult.
   */
  InternalTypeInfo APPROVAL_PROCESS_REQUEST = InternalTypeInfo.builder()
          .setByteCodeName("com/salesforce/api/Approval/ProcessRequest")
          .setApexName("Approval.ProcessRequest")
          .setNamespace(Namespaces.APPROVAL)
          .buildResolved();

  InternalTypeInfo APPROVAL_PROCESS_RESPONSE = InternalTypeInfo.builder()
          .setByteCodeName("com/salesforce/api/Approval/ProcessResult")
          .setApexName("Approval.ProcessResult")
          .setNamespace(Namespaces.APPROVAL)
          .buildResolved();

  InternalTypeInfo APPROVAL_DESCRIBE_WORKITEM_ACTION_RESULT = InternalTypeInfo.builder()
         .setByteCodeName("com/salesforce/api/Approval/DescribeWorkitemActionResult")
         .setApexName("Approval.DescribeWorkitemActionResult")
         .setNamespace(Namespaces.APPROVAL)
         .buildResolved();

  /**
   * ApexPages entries use Namespaces.APEX_PAGES; like DMLOptions, this one uses the short byte
   * code form.
   */
  InternalTypeInfo APEX_PAGES_COMPONENT = InternalTypeInfo.builder()
          .setByteCodeName("ApexPages/Component")
          .setApexName("ApexPages.Component")
          .setNamespace(Namespaces.APEX_PAGES)
          .buildResolved();

  InternalTypeInfo SYSTEM_PAGE = InternalTypeInfo.builder()
          .setByteCodeName("com/salesforce/api/System/Page")
          .setApexName("System.Page")
          .setNamespace(Namespaces.SYSTEM)
          .buildResolved();

  InternalTypeInfo SYSTEM_LABEL = InternalTypeInfo.builder()
          .setByteCodeName("com/salesforce/api/System/Label")
          .setApexName("System.Label")
          .setNamespace(Namespaces.SYSTEM)
          .buildResolved();

  /**
   * The byte code name uses lowercase expressions while the Apex name is capitalised, so neither
   * name can be produced by case-mapping the other; APEX_PAGES_FACETS below follows the same
   * pattern.
   */
  InternalTypeInfo APEX_PAGES_EXPRESSIONS = InternalTypeInfo.builder()
          .setByteCodeName("com/salesforce/api/ApexPages/expressions")
          .setApexName("ApexPages.Expressions")
          .setNamespace(Namespaces.APEX_PAGES)
          .buildResolved();

  InternalTypeInfo APEX_PAGES_FACETS = InternalTypeInfo.builder()
         .setByteCodeName("com/salesforce/api/ApexPages/facets")
         .setApexName("ApexPages.Facets")
         .setNamespace(Namespaces.APEX_PAGES)
         .buildResolved();

  /**
   * No namespace is set, so this entry carries only its two names.
   */
  InternalTypeInfo FLOW_INTERVIEW = InternalTypeInfo.builder()
          .setByteCodeName("Flow/Interview")
          .setApexName("Flow.Interview")
          .buildResolved();

  /**
   * This is the built-in describe result; the next entry keeps a separate Apex name ending in
   * NoBuiltIn, so the two have distinct Apex names and can both exist.
   */
  InternalTypeInfo BUILT_IN_SCHEMA_DESCRIBE_SOBJECT_RESULT = InternalTypeInfo.builder()
          .setByteCodeName("com/salesforce/api/Schema/DescribeSObjectResult")
          .setApexName("Schema.DescribeSObjectResult")
          .setNamespace(Namespaces.SCHEMA)
          .buildResolved();

  // Same describe result type without the com/salesforce/api byte code prefix
  InternalTypeInfo SCHEMA_DESCRIBE_SOBJECT_RESULT = InternalTypeInfo.builder()
          .setByteCodeName("Schema/DescribeSObjectResult")
          .setApexName("Schema.DescribeSObjectResultNoBuiltIn")
          .setNamespace(Namespaces.SCHEMA)
          .buildResolved();

  /**
   * Schema entries all use Namespaces.SCHEMA; SCHEMA_DESCRIBE_FIELD_RESULT, like
   * SCHEMA_DESCRIBE_SOBJECT_RESULT, uses the short byte code form.
   */
  InternalTypeInfo SCHEMA_SOBJECT_FIELD = InternalTypeInfo.builder()
          .setByteCodeName("com/salesforce/api/Schema/SObjectField")
          .setApexName("Schema.SObjectField")
          .setNamespace(Namespaces.SCHEMA)
          .buildResolved();

  InternalTypeInfo SCHEMA_DESCRIBE_FIELD_RESULT = InternalTypeInfo.builder()
          .setByteCodeName("Schema/DescribeFieldResult")
          .setApexName("Schema.DescribeFieldResult")
          .setNamespace(Namespaces.SCHEMA)
          .buildResolved();

  InternalTypeInfo SCHEMA_SOBJECT_TYPE = InternalTypeInfo.builder()
          .setByteCodeName("com/salesforce/api/Schema/SObjectType")
          .setApexName("Schema.SObjectType")
          .setNamespace(Namespaces.SCHEMA)
          .buildResolved();

  InternalTypeInfo SCHEMA_SOBJECT_TYPE_FIELDS = InternalTypeInfo.builder()
          .setByteCodeName("com/salesforce/api/Schema/SObjectTypeFields")
          .setApexName("Schema.SObjectTypeFields")
          .setNamespace(Namespaces.SCHEMA)
          .buildResolved();
}
