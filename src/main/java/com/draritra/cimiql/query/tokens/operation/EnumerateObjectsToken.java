/*
 * Enumeration token for plain object enumeration; it adds nothing to the shared base except a
 * factory that creates this concrete type.
 */
package com.draritra.cimiql.query.tokens.operation;

import com.draritra.cimiql.query.QueryToken;

import java.util.List;

public final class EnumerateObjectsToken extends BaseEnumerateToken {

   public static final class Factory extends BaseEnumerateToken.Factory {

      @Override
      protected BaseEnumerateToken create(String classname, List<QueryToken> components) {
         return new EnumerateObjectsToken(classname, components);
      }
   }


   public EnumerateObjectsToken(String classname, List<QueryToken> componentList) {
      super(classname, componentList);
   }

   public EnumerateObjectsToken(String classname) {
      super(classname);
   }

}
