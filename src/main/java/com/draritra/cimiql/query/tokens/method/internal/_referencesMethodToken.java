/*
 * A token for an internal method call that takes its name and argument tokens from the caller and
 * adds no behaviour to its base class.
 */
package com.draritra.cimiql.query.tokens.method.internal;

import com.draritra.cimiql.query.QueryToken;
import com.draritra.cimiql.query.tokens.operation.InternalMethodCallToken;

import java.util.List;

public final class _referencesMethodToken extends InternalMethodCallToken {

   public _referencesMethodToken(String name, List<QueryToken> components) {
      super(name, components);
   }
}
