package com.draritra.cimiql;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.draritra.cimiql.query.Query;
import com.draritra.cimiql.result.CimResult;
import com.draritra.cimiql.statement.tree.INoOpNode;
import com.draritra.cimiql.statement.tree.StatementTreeQueryNode;
import com.draritra.cimiql.statement.tree.StatementTreeStatementNode;

import java.util.List;
import java.util.Map;

/**
 * Reads a session's cached results to decide completion and to build the final result list.
 */
public final class SessionUtil {

    private final Session fSession;

    public SessionUtil(final Session session) {

        // Set the session for this utility.
        fSession = session;
    }

    /**
     * A statement counts as done when its last leaf has a cached result. Otherwise its nearest
     * ancestor result must exist and be empty, which means nothing flowed further down the chain.
     * A root with no statements counts as done.
     */
    public boolean isDone() {

        // Get the children (statements) from the root of the statement tree.
        List<StatementTreeStatementNode> children = fSession.getStatementTree().getRoot().getChildren();

        // Iterate through the statements.
        for (StatementTreeStatementNode stmtTreeNode : children) {

            // Get the path of the destination node.
            StatementTreePath lastPath = new StatementTreePath(stmtTreeNode.getLastLeaf().getQuery());

            // Attempt to get the cached result for the path.
            CimResult result = fSession.getCachedResult(lastPath);

            // If there is a cached result for the path, continue iteration.
            if (result != null) {
                continue;
            }

            // Get the latest cached result for the statement.
            result = findLastResultForStatement(stmtTreeNode);

            // If no result was found, return, as the engine is not done.
            if (result == null) {
                // We are not done
                return false;
            }

            // If there are any results that were found for the statement, the engine
            // is not done.
            else if (result.getObjects().length != 0) {
                // We are not done
                return false;
            }
        }

        // The engine has finished executing all of the statements.
        return true;
    }

    /**
     * Walks from the last leaf up through parent query nodes and returns the first cached result.
     * Null means a no-op node was reached first, a path could not be built, or no ancestor has a
     * result.
     */
    public CimResult findLastResultForStatement(final StatementTreeStatementNode branchNode) {

        // Destination leaf
        StatementTreeQueryNode lastNode = branchNode.getLastLeaf();

        // Iterate until null.
        while (lastNode != null) {

            // If the node is a NoOp node, results are not possible for the query.
            if (lastNode instanceof INoOpNode) {

                // No result is returned for this statement.
                return null;
            }

            // Get the query for the node.
            Query query = lastNode.getQuery();

            // Create a path for the node and attempt to use it to get a cached result.
            StatementTreePath lastPath;
            // The path constructor here does not throw this exception. The catch only matters if
            // that changes.
            try {
                lastPath = new StatementTreePath(query);
            } catch (final IndexOutOfBoundsException e) {
                return null;
            }
            CimResult result = fSession.getCachedResult(lastPath);

            // If there is a cached result for this path, return it.
            if (result != null) {
                return result;
            }

            // The result for the current path was null, so get the parent and loop
            // again.
            lastNode = lastNode.getParentNode();
        }

        // All other conditions have failed, return null.
        return null;
    }

    /**
     * Called once the engine has finished execution.
     *
     * This method builds the final results from the cached results and sets the
     * session's future result to this collection of results.
     */
    public void completeSession() {

        // Get the paths of the final results for each of the session's statements.
        final List<StatementTreePath> lastLeafPaths = getLastLeafQueryPaths();

        // Iterate through the paths.
        final Map<StatementTreePath, CimResult> lastLeafResultMap = Maps.newHashMap();
        // Paths built from a query carry request Id 0, so only results cached under request Id 0
        // are found here.
        for (StatementTreePath lastLeafPath : lastLeafPaths) {

            // Collect the results, mapping the path of the final leaf to the results.
            CimResult result = fSession.getCachedResult(lastLeafPath);
            // A null result is still stored, so the second pass can fall back to the parent node.
            lastLeafResultMap.put(lastLeafPath, result);
        }

        // The list of final results contains all of the final results from the
        // execution of the session's query.
        final List<CimResult> finalResults = Lists.newArrayList();

        // Iterate through the paths again.
        for (Map.Entry<StatementTreePath, CimResult> lastLeafResultEntry : lastLeafResultMap.entrySet()) {

            // HashMap iteration order is unspecified, so the final results may not follow
            // statement order.
            final StatementTreePath lastLeafPath = lastLeafResultEntry.getKey();
            CimResult.Builder resultBuilder = new CimResult.Builder();

            CimResult result = lastLeafResultEntry.getValue();

            // Only one level is checked: the direct parent of the last leaf, not further
            // ancestors.
            if (result == null) {
                /* If the final result for the statement is null, look at the parent node
                 * of the final leaf to get the result.
                 */
                StatementTreeQueryNode queryNode = null;
                try {

                    // Get the query node for the final leaf path.
                    queryNode = StatementTreePath.getQueryNode(
                        lastLeafPath, // path
                        fSession.getStatementTree() // tree
                    );
                } catch (final IndexOutOfBoundsException e) {
                    // Break, not continue: one unresolvable statement ends the loop and drops
                    // results for all remaining statements.
                    break;
                }

                // Get the parent node of the final leaf query node.
                StatementTreeQueryNode parentNode = queryNode.getParentNode();

                // If the node is null, stop.
                if (parentNode == null) {
                    // A last leaf with no parent also stops collection for every statement left in
                    // the loop.
                    break;
                }

                // Create the path for the parent node.
                StatementTreePath previousQueryPath;
                try {
                    previousQueryPath = new StatementTreePath(parentNode.getQuery());
                } catch (final IndexOutOfBoundsException e) {
                    break;
                } // try

                // Use the parent node's path to get a cached result.
                result = fSession.getCachedResult(previousQueryPath);
            }

            // If there is no result, then continue.
            if (result == null) {
                // A statement with no result at the leaf or its parent is left out of the final
                // list.
                continue;
            }

            /* Use the result builder with the latest cached result from the statement
             * to merge results from the engine's execution.
             */
            resultBuilder.merge(result);

            // Set the name and query of the statement for the result builder.
            final StatementTreeStatementNode stmtNode = StatementTreePath.getStatementNode(
                lastLeafPath, // path
                fSession.getStatementTree() // tree
            );
            // The builder is labelled with the statement's name and text, so each final result
            // identifies its source statement.
            resultBuilder.setName(stmtNode.getStatementName());
            resultBuilder.setStatement(stmtNode.getStatement());

            // Build the final result and add it to the list of final results.
            finalResults.add(resultBuilder.build());
        }

        // Set the future result from the session to the list of final results.
        fSession.getFutureResult().set(finalResults);
    }

    /**
     * Gives the paths of the final queries for each statement by taking the
     * last leaf of every statement branch of the tree.
     *
     * @return the list of path leaves from queries in the query tree for the
     * current session
     */
    public List<StatementTreePath> getLastLeafQueryPaths() {

        // Create the list for the paths.
        List<StatementTreePath> lastLeafQueryPaths = Lists.newArrayList();

        // Get the session's tree and the nodes off of the root of the tree.
        List<StatementTreeStatementNode> rootChildren = fSession.getStatementTree().getRoot().getChildren();

        // Iterate through the statement nodes of the tree.
        for (StatementTreeStatementNode stmtTreeNode : rootChildren) {

            // Form the path from the last leaf of the statement.
            StatementTreePath queryPath = new StatementTreePath(stmtTreeNode.getLastLeaf().getQuery());

            // Put the path into the list of paths to be returned.
            lastLeafQueryPaths.add(queryPath);
        }

        // Return the list of paths.
        return lastLeafQueryPaths;
    }
}
