/*
 * Parses and represents a method call written as a name followed by a parenthesised,
 * comma-separated argument list. Each argument becomes a parameter component, and the token keeps
 * the method name.
 */
package com.draritra.cimiql.query.tokens.operation;

import com.draritra.cimiql.query.IQueryTokenFactory;
import com.draritra.cimiql.query.QueryToken;
import com.draritra.cimiql.query.tokens.ParameterToken;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public final class MethodCallToken extends QueryToken {

   public static final class Factory implements IQueryTokenFactory {

      /**
       * Example: "reset(a,b)" gives "reset" and "a,b". Because \w includes the underscore,
       * "_class(x)" matches here too, as it does in the internal-method pattern.
       */
      private static final Pattern TOKEN_PATTERN = Pattern.compile("^(\\w+)\\((.*?)\\)$");
      private static final IQueryTokenFactory PARAMETER_FACTORY = new ParameterToken.Factory();
      private static final String COMMA = ",";

      @Override
      public boolean matches(String tokenQuery) {
         return TOKEN_PATTERN.matcher(tokenQuery).matches();
      }

      @Override
      public MethodCallToken createToken(String tokenQuery, int tokenIndex) {
         Matcher matcher = TOKEN_PATTERN.matcher(tokenQuery);
         if (!matcher.find()) {
            throw new IllegalArgumentException("Token `" + tokenQuery + "` is not a valid method.");
         }
         String methodName = matcher.group(1);
         String options = matcher.group(2);
         List<QueryToken> components = null;
         if (!StringUtils.isEmpty(options)) {
            components = new ArrayList<>();
            for (String option : options.split(COMMA)) {
               // Each comma-separated piece is passed untrimmed to the parameter factory.
               components.add(PARAMETER_FACTORY.createToken(option, tokenIndex));
            }
         }
         // With no arguments, the no-component constructor is used, so no empty list is passed to
         // the base.
         return components != null ? new MethodCallToken(methodName, components) : new MethodCallToken(methodName);
      }
   }

   private final String fMethodName;

   public MethodCallToken(String name, List<QueryToken> components) {
      super(components);
      fMethodName = name;
   }

   public MethodCallToken(String name) {
      fMethodName = name;
   }

   public String getMethodName() {
      return fMethodName;
   }
}
