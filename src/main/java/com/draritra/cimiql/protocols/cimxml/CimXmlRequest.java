package com.draritra.cimiql.protocols.cimxml;

import com.draritra.cimiql.MessageId;
import com.draritra.cimiql.connection.CimConnectionParameters;
import com.draritra.cimiql.protocol.request.BaseRequest;
import com.draritra.cimiql.protocol.request.MethodCall;
import com.draritra.cimiql.query.Parameter;
import com.draritra.cimiql.request.message.IRequestMessage;
import com.draritra.cimiql.schema.CimObjectProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * CIM-XML request specification.
 *
 */
public final class CimXmlRequest extends BaseRequest {
  private MethodCall fMethodCall;
  private String fNamespace;
  private String fClassname;
  private String fAssociatorClassname;
  private List<CimObjectProperty> fKeys;
  private String fMethodName;
  private List<Parameter> fParameters;

  /**
   * @return CIM-XML method call.
   */
  public MethodCall getMethodCall() {
    return fMethodCall;
  }

  /**
   * Set CIM-XML method call.
   *
   * @param methodCall Method call
   * @return This object
   */
  public CimXmlRequest setMethodCall(MethodCall methodCall) {
    fMethodCall = methodCall;
    return this;
  }

  /**
   * @return MI namespace.
   */
  @Override
  public String getNamespace() {
    return fNamespace;
  }

  /**
   * Set MI namespace.
   *
   * @param namespace Namespace
   * @return This object
   */
  public CimXmlRequest setNamespace(String namespace) {
    fNamespace = namespace;
    return this;
  }

  /**
   * @return Classname.
   */
  public String getClassname() {
    return fClassname;
  }

  /**
   * Sets classname.
   *
   * @param classname Classname
   * @return This object
   */
  public CimXmlRequest setClassname(String classname) {
    fClassname = classname;
    return this;
  }

  /**
   * @return Associator classname.
   */
  public String getAssociatorClassname() {
    return fAssociatorClassname;
  }

  /**
   * Set associator classname.
   *
   * @param classname Associator classname
   * @return This object
   */
  public CimXmlRequest setAssociatorClassname(String classname) {
    fAssociatorClassname = classname;
    return this;
  }

  /**
   * @return List of method call keys. Field may be {@code null}.
   */
  public List<CimObjectProperty> getKeys() {
    return fKeys;
  }

  /**
   * Add key to list associated with this request.
   *
   * @param key Key
   * @return This object
   */
  public CimXmlRequest addKey(CimObjectProperty key) {
    // Keys stay null until the first key is added, so getKeys can return null on a request that
    // has no keys.
    if ( fKeys == null ) {
      fKeys = new ArrayList<>();
    }
    fKeys.add(key);
    return this;
  }

  /**
   * Sets list of keys associated with this method call.
   *
   * @param keys Keys
   * @return This object
   */
  public CimXmlRequest setKeys(List<? extends CimObjectProperty> keys) {
    // Copies the given list, so later changes to the caller's list don't reach this request; a
    // null list throws here.
    fKeys = new ArrayList<>();
    fKeys.addAll(keys);
    return this;
  }

  /**
   * Sets list of keys associated with this method call.
   *
   * @param keys Array of keys
   * @return This object
   */
  public CimXmlRequest setKeys(CimObjectProperty[] keys) {
    // Copies the array elements into a fresh list; a null array throws, an empty one leaves an
    // empty non-null list.
    fKeys = new ArrayList<>();
    Collections.addAll(fKeys, keys);
    return this;
  }

  /**
   * @return Method name.
   */
  public String getMethodName() {
    return fMethodName;
  }

  /**
   * Sets method name associated with this request.
   *
   * @param methodName Method name
   * @return This object
   */
  public CimXmlRequest setMethodName(String methodName) {
    fMethodName = methodName;
    return this;
  }

  /**
   * Get immutable list of method call parameters. Returned value may be {@code null}.
   * @return List of parameters.
   */
  public List<Parameter> getParameters() {
    // A null list is returned as null rather than empty, so callers must tell "no parameters"
    // apart from "empty parameters".
    if ( fParameters == null ) {
      return fParameters;
    }
    // Wraps the stored list read-only; changes made through addParameter or by the owner of a list
    // given to setParameters still show through.
    return Collections.unmodifiableList(fParameters);
  }

  /**
   * Add parameter to this object associated with method call.
   *
   * @param parameter Parameter
   * @return This object
   */
  public CimXmlRequest addParameter(Parameter parameter) {
    if ( fParameters == null ) {
      fParameters = new ArrayList<>();
    }
    fParameters.add(parameter);
    return this;
  }

  /**
   * Sets parameter list to specified list.
   *
   * @param parameters Parameter list (may be {@code null}).
   * @return This object
   */
  public CimXmlRequest setParameters(List<Parameter> parameters) {
    // Stores the caller's list itself, not a copy, so addParameter afterwards appends to that
    // caller's list.
    fParameters = parameters;
    return this;
  }

  /**
   * Create {@link CimXmlMessageBuilder} initialized with content of request.
   *
   * @return Request builder
   */
  public CimXmlMessageBuilder createRequestBuilder() {
    // Every call draws a new message id, so two builders from the same request never share an id.
    CimXmlMessageBuilder builder = new CimXmlMessageBuilder(getMethodCall());
    builder.setExtrinsicMethodName(getMethodName());
    builder.setClassname(getClassname());
    builder.setAssociatorClassname(getAssociatorClassname());
    builder.setNamespace(getNamespace());
    builder.setMethodCallKeybindings(getKeys());
    builder.setMethodCallParameters(getParameters());
    builder.setMessageId(MessageId.next());
    return builder;
  }

  @Override
  public IRequestMessage createRequestMessage(CimConnectionParameters connectionParameters) {
    // Connection parameters are not used; the message depends only on this request's fields.
    return createRequestBuilder().build();
  }

  @Override
  public int hashCode() {
    // The associator classname is not part of the hash, so requests that differ only in it hash
    // alike.
    int hash = super.hashCode();
    hash = (11 * hash) + ((fMethodCall == null) ? 0 : fMethodCall.hashCode());
    hash = (13 * hash) + ((fNamespace == null) ? 0 : fNamespace.hashCode());
    hash = (17 * hash) + ((fClassname == null) ? 0 : fClassname.hashCode());
    hash = (19 * hash) + ((fKeys == null) ? 0 : fKeys.hashCode());
    hash = (23 * hash) + ((fMethodName == null) ? 0 : fMethodName.hashCode());
    hash = (27 * hash) + ((fParameters == null) ? 0 : fParameters.hashCode());
    return hash;
  }

  @Override
  public String toString() {
    String method = fMethodCall == null ? "" : fMethodCall.toString();
    // Null namespace or classname becomes empty; namespace and classname are joined with no
    // separator.
    return method + ':' + StringUtils.defaultString(fNamespace) + StringUtils.defaultString(fClassname);
  }
}
