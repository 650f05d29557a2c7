/*
 * Parses and represents an enumeration step written as a class name, then optional double-braced
 * options, then an optional bracketed index. The abstract factory checks the text against one
 * pattern. It turns each option into a condition or parameter component and the index into an
 * index component, then asks a subclass for the concrete token. The token keeps the class name,
 * requires a properties component when it ends a statement chain, and rebuilds the query text from
 * its components in toString.
 */
package com.draritra.cimiql.query.tokens.operation;

import com.draritra.cimiql.CimException;
import com.draritra.cimiql.CimQueryException;
import com.draritra.cimiql.log.ILogLang;
import com.draritra.cimiql.query.IQueryTokenFactory;
import com.draritra.cimiql.query.QueryToken;
import com.draritra.cimiql.query.tokens.ConditionToken;
import com.draritra.cimiql.query.tokens.IndexToken;
import com.draritra.cimiql.query.tokens.MetaToken;
import com.draritra.cimiql.query.tokens.ParameterToken;
import com.draritra.cimiql.query.tokens.PropertiesToken;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseEnumerateToken extends QueryToken {

   private final String fClassname;


   public static abstract class Factory implements IQueryTokenFactory {

      /**
       * Example: "Disk{{a=1,b}}[2]" gives group 1 "Disk", group 2 "{{a=1,b}}" and group 3 "[2]";
       * groups 2 and 3 are null when absent.
       */
      private static final Pattern TOKEN_PATTERN = Pattern.compile("^(\\w+)(\\{\\{.*?\\}\\})?(\\[\\d+\\])?$");
      private static final String COMMA = ",";
      private static final IQueryTokenFactory CONDITION_FACTORY = new ConditionToken.Factory();
      private static final IQueryTokenFactory PARAMETER_FACTORY = new ParameterToken.Factory();
      private static final IQueryTokenFactory INDEX_FACTORY = new IndexToken.Factory();

      @Override
      public final boolean matches(String tokenQuery) {
         return TOKEN_PATTERN.matcher(tokenQuery).matches();
      }

      @Override
      public final BaseEnumerateToken createToken(String tokenQuery, int tokenIndex) {
         Matcher matcher = TOKEN_PATTERN.matcher(tokenQuery);
         // The pattern is anchored at both ends, so find succeeds on the same inputs as matches;
         // text that matches() rejects gets an exception here.
         if (!matcher.find()) {
            throw new IllegalArgumentException(new StringBuilder(ILogLang.INVALID_ENUMERATE_OBJECTS_TOKEN).append(tokenQuery).toString());
         }
         List<QueryToken> components = new ArrayList<>();
         String classname = matcher.group(1);
         String options = matcher.group(2);
         String index = matcher.group(3);

         // "{{}}" is exactly four characters, so empty braces add no components instead of
         // yielding an empty option.
         if (options != null && options.length() > 4) {
            // strip the leading & trailing "{{" "}}"
            options = options.substring(2, options.length() - 2);
            // Every comma splits, so an option cannot contain a comma; each piece is trimmed, and
            // a piece that matches both factories becomes a condition because conditions are tried
            // first.
            for (String option : options.split(COMMA)) {
               option = option.trim();
               if (CONDITION_FACTORY.matches(option)) {
                  components.add(CONDITION_FACTORY.createToken(option, tokenIndex));
               } else if (PARAMETER_FACTORY.matches(option)) {
                  components.add(PARAMETER_FACTORY.createToken(option, tokenIndex));
               } else {
                  throw new IllegalArgumentException("Invalid enumeration token: " + option);
               }
            }
         }
         // The index group keeps its brackets, so the index factory receives text such as "[2]",
         // not just the digits.
         if (index != null) {
            components.add(INDEX_FACTORY.createToken(index, tokenIndex));
         }
         return create(classname, components);
      }

      /**
       * Subclasses pick the concrete token type; they get the class name and the list already
       * filled with condition, parameter and index components.
       */
      protected abstract BaseEnumerateToken create(String classname, List<QueryToken> components);
   }


   public BaseEnumerateToken(String classname, List<QueryToken> componentList) {
      super(componentList);
      fClassname = classname;
   }

   /**
    * Leaves the components to the base no-argument constructor; used when a token is built
    * directly instead of by parsing.
    */
   public BaseEnumerateToken(String classname) {
      fClassname = classname;
   }

   public final String getClassname() {
      return fClassname;
   }

   /**
    * The root is expected to be a meta token. A statement node with no child means this step ends
    * the chain, so it must carry properties to return; earlier steps may omit them.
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

   /**
    * Returns one name per condition component, in the order getComponents returns them; an empty
    * list when there are no conditions.
    */
   public final List<String> getConditionPropertyNames() {
      List<String> propertyNames = new ArrayList<>();
      List<QueryToken> conditionTokens = getComponents(ConditionToken.class);

      int n = conditionTokens.size();
      for (int i = 0; i < n; i++) {
         ConditionToken conditionToken = (ConditionToken) conditionTokens.get(i);
         propertyNames.add(conditionToken.getCondition().getName());
      }

      return propertyNames;
   }

   @Override
   public final int hashCode() {
      // Folds the class name into the base hash, using 0 for a null name so the second
      // constructor's tokens can still be hashed.
      return super.hashCode() * 17 + (fClassname == null ? 0 : fClassname.hashCode());
   }

   /**
    * Rebuilds the step's text. Example: class "Disk" with options c and p and index [2] gives
    * "Disk{{c,p}}[2]", followed by any properties text.
    */
   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder(fClassname);

      List<QueryToken> optionTokens = getComponents(ConditionToken.class, ParameterToken.class);
      if (!optionTokens.isEmpty()) {
         builder.append("{{");
         for (QueryToken option : optionTokens) {
            builder.append(option.toString()).append(',');
         }
         // Drops the comma written after the last option.
         builder.delete(builder.length() - 1, builder.length());
         builder.append("}}");
      }

      QueryToken indexToken = findFirstComponent(IndexToken.class);
      if (indexToken != null) {
         builder.append(indexToken.toString());
      }

      QueryToken propertiesToken = findFirstComponent(PropertiesToken.class);
      if (propertiesToken != null) {
         builder.append(propertiesToken.toString());
      }
      return builder.toString();
   }
}
