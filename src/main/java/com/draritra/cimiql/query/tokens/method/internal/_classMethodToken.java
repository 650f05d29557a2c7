/*
 * Defines the token for the internal method "_class"; its nested factory reports that name and
 * builds the token from argument tokens that were already parsed, so a lookup keyed by method name
 * can create it.
 */
package com.draritra.cimiql.query.tokens.method.internal;

import com.draritra.cimiql.query.QueryToken;
import com.draritra.cimiql.query.tokens.operation.IInternalMethodCallFactory;
import com.draritra.cimiql.query.tokens.operation.InternalMethodCallToken;

import java.util.List;

public final class _classMethodToken extends InternalMethodCallToken {

   public static final class Factory implements IInternalMethodCallFactory {

      private final static String METHOD_NAME = "_class";

      @Override
      public String getMethodName() {
         return METHOD_NAME;
      }

      @Override
      public InternalMethodCallToken createToken(List<QueryToken> components) {
         // The token gets the constant name, not a caller-supplied one, so its method name always
         // matches the key this factory reports.
         return new _classMethodToken(METHOD_NAME, components);
      }
   }

   public _classMethodToken(String name, List<QueryToken> components) {
      super(name, components);
   }
}
