/*
 * Parses calls to internal methods, whose names start with an underscore, and hands them to
 * per-method factories. The factories sit in a static registry shared by the whole process and
 * keyed by method name. createToken splits the parenthesised arguments into parameter tokens,
 * looks up the factory for the name, and lets it build the concrete token. A name with no
 * registered factory is rejected.
 */
package com.draritra.cimiql.query.tokens.operation;

import com.draritra.cimiql.query.IQueryTokenFactory;
import com.draritra.cimiql.query.QueryToken;
import com.draritra.cimiql.query.tokens.ParameterToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public final class InternalMethodCallTokenFactory implements IQueryTokenFactory {

   /**
    * Example: "_class(a,b)" gives group 1 "_class" and group 2 "a,b"; a name without the leading
    * underscore does not match.
    */
   private static final Pattern TOKEN_PATTERN = Pattern.compile("^(_\\w+)\\((.*?)\\)$");
   private static final IQueryTokenFactory PARAMETER_FACTORY = new ParameterToken.Factory();
   private static final String COMMA = ",";
   /**
    * Registration and lookup both lock on the map, so threads can register and parse at the same
    * time; registering a name again replaces the earlier factory.
    */
   private static final Map<String, IInternalMethodCallFactory> sFactories = new HashMap<>();

   public static void registerMethodFactory(IInternalMethodCallFactory factory) {
      synchronized (sFactories) {
         sFactories.put(factory.getMethodName(), factory);
      }
   }

   public static IInternalMethodCallFactory getMethodFactory(String methodName) {
      synchronized (sFactories) {
         return sFactories.get(methodName);
      }
   }

   @Override
   public boolean matches(String tokenQuery) {
      return TOKEN_PATTERN.matcher(tokenQuery).matches();
   }

   @Override
   public InternalMethodCallToken createToken(String tokenQuery, int tokenIndex) {
      Matcher matcher = TOKEN_PATTERN.matcher(tokenQuery);
      if (!matcher.find()) {
         throw new IllegalArgumentException("Token `" + tokenQuery + "` is not a valid method.");
      }
      String methodName = matcher.group(1);
      String options = matcher.group(2);
      // Empty parentheses leave this null, and the method factory receives null instead of an
      // empty list.
      List<QueryToken> components = null;
      if (!StringUtils.isEmpty(options)) {
         components = new ArrayList<>();
         for (String option : options.split(COMMA)) {
            // Every argument becomes a parameter token, untrimmed, split on each comma.
            components.add(PARAMETER_FACTORY.createToken(option, tokenIndex));
         }
      }
      // The lookup runs after the arguments are parsed, so an argument that fails to parse is
      // reported before an unknown method name.
      IInternalMethodCallFactory factory = getMethodFactory(methodName);
      if (factory == null) {
         throw new IllegalArgumentException("Unknown internal method: " + methodName);
      }

      return factory.createToken(components);
   }
}
