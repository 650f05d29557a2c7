/*
 * Names the CIM-XML element and attribute names, HTTP header names, intrinsic parameter names and
 * literal values shared by the protocol code. Request building and response parsing use these
 * constants so that each tag is spelled the same way on both sides.
 */
package com.draritra.cimiql.protocols.cimxml;

/**
 * Constants and structured values for use throughout CIM-XML protocol implementation.
 *
 */
@SuppressWarnings("squid:S1214")
public interface ICimXmlLang {
  /**
   * Root element; the response parser prefixes it with SLASH to look up "/CIM" and reads
   * CIMVERSION and DTDVERSION from it as floats.
   */
  public static final String XML_CIM = "CIM";
  public static final String XML_CIMVERSION = "CIMVERSION";
  public static final String XML_CIMVERSION_VALUE = "2.0";
  public static final String XML_DTDVERSION = "DTDVERSION";
  public static final String XML_DTDVERSION_VALUE = "2.0";
  /**
   * MESSAGE carries the ID and PROTOCOLVERSION attributes that the parser copies into the
   * response.
   */
  public static final String XML_MESSAGE = "MESSAGE";
  public static final String XML_ID = "ID";
  public static final String XML_PROTOCOLVERSION = "PROTOCOLVERSION";
  public static final String XML_PROTOCOLVERSION_VALUE = "1.0";
  /**
   * Replies are looked up under SIMPLERSP, which the parser writes as a literal because it has no
   * constant here.
   */
  public static final String XML_SIMPLEREQ = "SIMPLEREQ";
  public static final String XML_MULTIREQ = "MULTIREQ";
  /**
   * The parser derives response tags from these by replacing CALL with RESPONSE, e.g. IMETHODCALL
   * to IMETHODRESPONSE, so renaming either constant breaks that lookup.
   */
  public static final String XML_IMETHODCALL = "IMETHODCALL";
  public static final String XML_METHODCALL = "METHODCALL";
  public static final String XML_NAME = "NAME";
  public static final String XML_LOCALNAMESPACEPATH = "LOCALNAMESPACEPATH";
  public static final String XML_LOCALINSTANCEPATH = "LOCALINSTANCEPATH";
  public static final String XML_IPARAMVALUE = "IPARAMVALUE";
  public static final String XML_PARAMVALUE = "PARAMVALUE";
  public static final String XML_NAMESPACE = "NAMESPACE";
  public static final String XML_VALUE = "VALUE";
  public static final String XML_KEYBINDING = "KEYBINDING";
  public static final String XML_INSTANCENAME = "INSTANCENAME";
  public static final String XML_CLASSNAME = "CLASSNAME";
  public static final String XML_KEYVALUE = "KEYVALUE";
  /**
   * DESCRIPTION and CODE are the ERROR attributes that the parser joins into error text of the
   * form "description (code)".
   */
  public static final String XML_DESCRIPTION = "DESCRIPTION";
  public static final String XML_CODE = "CODE";
  public static final String XML_CLASS = "CLASS";
  public static final String XML_SUPERCLASS = "SUPERCLASS";
  public static final String XML_PROPERTY = "PROPERTY";
  public static final String XML_PROPERTY_ARRAY = "PROPERTY.ARRAY";
  public static final String XML_VALUETYPE = "VALUETYPE";
  public static final String XML_TYPE = "TYPE";
  public static final String XML_VALUE_ARRAY = "VALUE.ARRAY";

  // HTTP Headers
  public static final String HEADER_CIM_ERROR = "CIMError";
  public static final String HEADER_PEGASUS_ERROR = "PGErrorDetail";
  public static final String HEADER_CIM_OPERATION = "CIMOperation";
  public static final String HEADER_CIM_METHOD = "CIMMethod";
  public static final String HEADER_CIM_OBJECT = "CIMObject";
  public static final String HEADER_METHOD_CALL = "MethodCall";
  public static final String HEADER_CIM_PROTOCOL_VERSION = "CIMProtocolVersion";
  /**
   * Value paired with HEADER_CIM_PROTOCOL_VERSION, as each _VALUE constant above pairs with its
   * attribute name.
   */
  public static final String HEADER_CIM_PROTOCOL_VERSION_VALUE = "1.0";

  /**
   * Both paths hard-code IMETHODRESPONSE, so they fit only intrinsic replies and not
   * METHODRESPONSE ones.
   */
  public static final String XPATH_RETURN_VALUE = "/CIM/MESSAGE/SIMPLERSP/IMETHODRESPONSE/IRETURNVALUE";
  public static final String XPATH_ERROR = "/CIM/MESSAGE/SIMPLERSP/IMETHODRESPONSE/ERROR";

  public static final String PARAMETER_INSTANCE_NAME = "InstanceName";
  public static final String PARAMETER_CLASS_NAME = "ClassName";
  public static final String PARAMETER_DEEP_INHERITANCE = "DeepInheritance";
  public static final String PARAMETER_LOCAL_ONLY = "LocalOnly";
  public static final String PARAMETER_INCLUDE_QUALIFIERS = "IncludeQualifiers";
  public static final String PARAMETER_INCLUDE_CLASS_ORIGIN = "IncludeClassOrigin";
  public static final String PARAMETER_OBJECT_NAME = "ObjectName";
  public static final String PARAMETER_ASSOC_CLASS = "AssocClass";
  public static final String PARAMETER_RESULT_CLASS = "ResultClass";

  public static final String TRUE = "TRUE";
  public static final String FALSE = "FALSE";
  public static final String UTF8 = "UTF-8";
  /**
   * Joins path segments, as in SLASH + XML_CIM in the response parser.
   */
  public static final String SLASH = "/";
  public static final String CONTENT_TYPE_XML = "application/xml";
}
