/*
 * Base for tokens that stand for internal method calls; it stores the method name next to the
 * argument components that the base query token holds.
 */
package com.draritra.cimiql.query.tokens.operation;

import com.draritra.cimiql.query.QueryToken;

import java.util.List;

public abstract class InternalMethodCallToken extends QueryToken {

   private final String fMethodName;

   public InternalMethodCallToken(String methodName, List<QueryToken> components) {
      super(components);
      fMethodName = methodName;
   }

   /**
    * Sets no components; only subclasses can use it.
    */
   protected InternalMethodCallToken(String name) {
      fMethodName = name;
   }

   public String getMethodName() {
      return fMethodName;
   }
}
