/*
 * Handles a reference to a named statement, written "$(name)" with an optional index. When the
 * statement is finalized, the token restructures the statement tree. The original statement moves
 * under a no-op wrapper, and the operation is re-attached to a fresh query node. That node is then
 * placed below a chain of no-op query nodes, one for each query node that follows the named
 * statement, so the new query sits at the depth where the named statement's results are found.
 */
package com.draritra.cimiql.query.tokens.operation;

import com.google.common.collect.Lists;
import com.draritra.cimiql.CimException;
import com.draritra.cimiql.CimQueryException;
import com.draritra.cimiql.log.ILogLang;
import com.draritra.cimiql.query.IQueryTokenFactory;
import com.draritra.cimiql.query.Query;
import com.draritra.cimiql.query.QueryToken;
import com.draritra.cimiql.query.tokens.IndexToken;
import com.draritra.cimiql.query.tokens.MetaToken;
import com.draritra.cimiql.statement.tree.StatementTreeNoOpQueryNode;
import com.draritra.cimiql.statement.tree.StatementTreeNoOpStatementNode;
import com.draritra.cimiql.statement.tree.StatementTreeNode;
import com.draritra.cimiql.statement.tree.StatementTreeQueryNode;
import com.draritra.cimiql.statement.tree.StatementTreeRootNode;
import com.draritra.cimiql.statement.tree.StatementTreeStatementNode;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubstitutionToken extends QueryToken {

   private final String fVariableName;


   public static class Factory implements IQueryTokenFactory {

      /**
       * Example: "$(disks)[3]" gives "disks" and "3"; "$(disks)" leaves group 2 null.
       */
      private static final Pattern TOKEN_PATTERN = Pattern.compile("^\\$\\((\\w+)\\)(?:\\[(\\d+)\\])?$");

      @Override
      public final boolean matches(String tokenQuery) {
         return TOKEN_PATTERN.matcher(tokenQuery).matches();
      }

      @Override
      public final SubstitutionToken createToken(String tokenQuery, int tokenIndex) {
         Matcher matcher = TOKEN_PATTERN.matcher(tokenQuery);
         if (!matcher.find()) {
            throw new IllegalArgumentException(new StringBuilder(ILogLang.INVALID_ENUMERATE_OBJECTS_TOKEN).append(tokenQuery).toString());
         }
         List<QueryToken> components = Lists.newArrayList();
         String variableName = matcher.group(1);
         String indexStr = matcher.group(2);

         if (indexStr != null) {
            // The digits are parsed directly; a number beyond the int range makes parseInt throw
            // NumberFormatException.
            components.add(new IndexToken(Integer.parseInt(indexStr)));
         }
         return new SubstitutionToken(variableName, components);
      }
   }


   public SubstitutionToken(String variableName, List<QueryToken> components) {
      super(components);
      fVariableName = variableName;
   }

   public SubstitutionToken(String variableName) {
      fVariableName = variableName;
   }

   public final String getVariableName() {
      return fVariableName;
   }

   @Override
   public void finalizeStatement() throws CimException {

      // The root must be a meta token whose tree node sits under a statement node; otherwise the
      // casts throw ClassCastException.
      MetaToken originalMetaToken = (MetaToken) getRoot();
      StatementTreeStatementNode originalStatementNode = (StatementTreeStatementNode) originalMetaToken.getStatementTreeNode().getParentStatementNode();
      StatementTreeRootNode rootNode = originalStatementNode.getRoot();

      Query originalQuery = originalMetaToken.getQuery();
      QueryToken operationToken = originalQuery.getOperationToken();

      // The name is looked up on the tree root, so a substitution can refer to any named statement
      // in the tree; an unknown name fails the statement.
      StatementTreeQueryNode namedNode = rootNode.getNamedStatementNode(fVariableName);
      if (namedNode == null) {
         throw new CimQueryException("Named statement not found: " + fVariableName, this);
      }

      /**
       * Create a new query associated to the same operation token and query string.
       */

      Query newQuery = new Query(operationToken, originalQuery.getQueryString());

      /**
       * Create a no-op statement node wrapping the existing statement.
       */

      StatementTreeNoOpStatementNode noopStatementNode = new StatementTreeNoOpStatementNode(originalStatementNode);
      StatementTreeQueryNode newQueryNode = new StatementTreeQueryNode(newQuery);

      /**
       * Move any child nodes of the original statement into the new query node.
       */
      if (!originalStatementNode.isLeaf()) {
         // Each child is detached before it is re-added, so it ends up under exactly one parent:
         // the new query node.
         for (StatementTreeNode childNode : originalStatementNode.getChildren()) {
            childNode.removeFromParent();
            newQueryNode.add(childNode);
         }
      }

      // The original statement leaves the root and its no-op wrapper is added there in its place.
      originalStatementNode.removeFromParent();
      rootNode.add(noopStatementNode);

      /**
       * Attach the operation token to a meta token for the new query.
       */
      MetaToken newMetaToken = new MetaToken(newQuery, newQueryNode);
      // Re-parents the operation token so that getRoot from it now reaches the new meta token and
      // the new query.
      operationToken.setParent(newMetaToken);

      /**
       * Add one no-op query node per node in the named statement's query chain,
       * then attach the new query node at the end.
       */
      StatementTreeQueryNode node = namedNode.getChildNode();
      StatementTreeNode parentNoopNode = noopStatementNode;
      while (node != null) {
         StatementTreeNoOpQueryNode noopNode = new StatementTreeNoOpQueryNode();
         parentNoopNode.add(noopNode);
         parentNoopNode = noopNode;
         node = node.getChildNode();
      }
      parentNoopNode.add(newQueryNode);

      super.finalizeStatement();
   }

   @Override
   public final int hashCode() {
      // Combines the base hash with the variable name.
      return super.hashCode() * 17 + fVariableName.hashCode();
   }

   @Override
   public final String toString() {
      return new StringBuilder("$(").append(fVariableName).append(")").toString();
   }

}
