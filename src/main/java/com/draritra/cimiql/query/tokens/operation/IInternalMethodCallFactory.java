/*
 * Contract for building one named internal method token from argument tokens that were already
 * parsed; the name is the registration key.
 */
package com.draritra.cimiql.query.tokens.operation;

import com.draritra.cimiql.query.QueryToken;

import java.util.List;

public interface IInternalMethodCallFactory {

   public String getMethodName();

   public InternalMethodCallToken createToken(List<QueryToken> components);
}
