/*
 * Parses and represents a step that fetches one object by key, written as a class name followed by
 * single braces that hold keys or parameters. The factory splits the braced text into key or
 * parameter components and rejects empty braces and unrecognised pieces. When the step ends its
 * statement chain, finalizeStatement requires a properties component. toString writes the class
 * name, the braced options and any properties back out.
 */
package com.draritra.cimiql.query.tokens.operation;

import com.draritra.cimiql.CimException;
import com.draritra.cimiql.CimQueryException;
import com.draritra.cimiql.log.ILogLang;
import com.draritra.cimiql.query.IQueryTokenFactory;
import com.draritra.cimiql.query.QueryToken;
import com.draritra.cimiql.query.tokens.KeyToken;
import com.draritra.cimiql.query.tokens.MetaToken;
import com.draritra.cimiql.query.tokens.ParameterToken;
import com.draritra.cimiql.query.tokens.PropertiesToken;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public final class GetObjectToken extends QueryToken {

   private final String fClassname;


   public static final class Factory implements IQueryTokenFactory {

      /**
       * Example: "Disk{id=1,p}" gives group 1 "Disk" and group 2 "id=1,p"; the anchored closing
       * brace means the group runs up to the last "}".
       */
      private static final Pattern TOKEN_PATTERN = Pattern.compile("^(\\w+)\\{(.*?)\\}$");
      private static final IQueryTokenFactory KEY_FACTORY = new KeyToken.Factory();
      private static final IQueryTokenFactory PARAMETER_FACTORY = new ParameterToken.Factory();
      private static final String COMMA = ",";

      @Override
      public boolean matches(String tokenQuery) {
         return TOKEN_PATTERN.matcher(tokenQuery).matches();
      }

      @Override
      public GetObjectToken createToken(String tokenQuery, int tokenIndex) {
         Matcher matcher = TOKEN_PATTERN.matcher(tokenQuery);
         if (!matcher.find()) {
            throw new IllegalArgumentException(new StringBuilder(ILogLang.INVALID_GET_OBJECT_TOKEN).append(tokenQuery).toString());
         }
         List<QueryToken> components = new ArrayList<>();
         String classname = matcher.group(1);
         String options = matcher.group(2);
         // "Disk{}" passes the pattern but is rejected here, because a fetch needs at least one
         // option.
         if (StringUtils.isEmpty(options)) {
            throw new IllegalArgumentException(new StringBuilder(ILogLang.INVALID_GET_OBJECT_TOKEN).append(tokenQuery).toString());
         }
         // Pieces are not trimmed, so "a=1, b" passes " b" with its space to the factories; a key
         // is tried before a parameter.
         for (String option : options.split(COMMA)) {
            if (KEY_FACTORY.matches(option)) {
               components.add(KEY_FACTORY.createToken(option, tokenIndex));
            } else if (PARAMETER_FACTORY.matches(option)) {
               components.add(PARAMETER_FACTORY.createToken(option, tokenIndex));
            } else {
               throw new IllegalArgumentException("Invalid option: " + option);
            }
         }
         return new GetObjectToken(classname, components);
      }
   }


   public GetObjectToken(String classname, List<QueryToken> componentList) {
      super(componentList);
      fClassname = classname;
   }

   public GetObjectToken(String classname) {
      fClassname = classname;
   }

   public String getClassname() {
      return fClassname;
   }

   /**
    * Same rule as the enumeration steps: if the meta token's statement node has no child, this is
    * the final step and must name the properties to return.
    */
   @Override
   public void finalizeStatement() throws CimException {
      MetaToken metaToken = (MetaToken) getRoot();
      if (metaToken.getStatementTreeNode().getChildNode() == null) {
         QueryToken propertiesToken = findFirstComponent(PropertiesToken.class);
         if (propertiesToken == null) {
            throw new CimQueryException("Missing properties token in statement", this);
         }
      }
      super.finalizeStatement();
   }

   @Override
   public final int hashCode() {
      // Combines the base hash with the class name.
      return super.hashCode() * 17 + fClassname.hashCode();
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder(fClassname);

      List<QueryToken> optionTokens = this.getComponents(KeyToken.class, ParameterToken.class);
      // Expects at least one key or parameter, as the factory rejects empty braces; the trailing
      // comma is then deleted before the closing brace.
      assert (!optionTokens.isEmpty());
      builder.append("{");
      for (QueryToken option : optionTokens) {
         builder.append(option.toString()).append(',');
      }
      builder.delete(builder.length() - 1, builder.length());
      builder.append("}");

      QueryToken propertiesToken = findFirstComponent(PropertiesToken.class);
      if (propertiesToken != null) {
         builder.append(propertiesToken.toString());
      }
      return builder.toString();
   }
}
