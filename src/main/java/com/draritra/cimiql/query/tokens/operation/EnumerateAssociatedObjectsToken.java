/*
 * Enumeration token for associated objects; all parsing, validation and formatting come from the
 * shared enumeration base, and the nested factory only picks this concrete type.
 */
package com.draritra.cimiql.query.tokens.operation;

import com.draritra.cimiql.query.QueryToken;

import java.util.List;

public final class EnumerateAssociatedObjectsToken extends BaseEnumerateToken {

   public static final class Factory extends BaseEnumerateToken.Factory {

      @Override
      protected EnumerateAssociatedObjectsToken create(String classname, List<QueryToken> components) {
         return new EnumerateAssociatedObjectsToken(classname, components);
      }
   }


   public EnumerateAssociatedObjectsToken(String classname, List<QueryToken> components) {
      super(classname, components);
   }

   public EnumerateAssociatedObjectsToken(String classname) {
      super(classname);
   }

}
