package com.draritra.cimiql;

import com.draritra.cimiql.query.Query;
import com.draritra.cimiql.query.tokens.MetaToken;
import com.draritra.cimiql.request.message.IRequestMessage;
import com.draritra.cimiql.statement.tree.StatementTree;
import com.draritra.cimiql.statement.tree.StatementTreeQueryNode;
import com.draritra.cimiql.statement.tree.StatementTreeStatementNode;

/**
 * A location within a session's statement tree, identified by session,
 * statement node, query node and request message identifiers.
 */
public final class StatementTreePath {

    /**
     * Four ints fully identify a location. Equality and hashing use all of them, so a request Id
     * of 0 versus non-zero gives distinct keys.
     */
    private final int fSessionId; // The session ID
    private final int fStatementNodeId; // The current tree branch ID
    private final int fQueryNodeId; // The branch node's child ID
    private final int fRequestMessageId; // The current request message ID

    /**
     * Walks from the branch node down the single child chain until the node Id matches. Throws
     * IndexOutOfBoundsException if the chain ends first.
     */
    public static StatementTreeQueryNode getQueryNode(final StatementTreePath path, final StatementTree tree) {
        // Assert that the parameters are non-null.
        assert (path != null) && (tree != null);

        // The current branch of the tree as identified by the path.
        final StatementTreeStatementNode branch = getStatementNode(path, tree);
        final int queryId = path.queryNodeId();
        StatementTreeQueryNode queryNode;
        // The walk starts at the branch itself, so a query Id equal to the statement node Id
        // returns the branch.
        for (queryNode = branch; ((queryNode != null) && (queryNode.getNodeId() != queryId)); queryNode = queryNode.getChildNode()) {
            ; // empty loop
        }

        // If the query node found from traversing the tree is null, throw an
        // exception.
        if (queryNode == null) {
            throw new IndexOutOfBoundsException("Query node not found in tree: " + queryId);
        }

        // Return the found query node.
        return queryNode;
    }

    /**
     * Finds the node in the tree and returns the query associated with that
     * node.
     *
     * @param path the tree path to use for finding the node in the tree
     * @param tree the tree to use for finding the node
     * @return the query (if any) at the node
     */
    public static Query getQuery(final StatementTreePath path, final StatementTree tree) {
        // Assert that the parameters are non-null.
        assert (path != null) && (tree != null);

        // Find the query node from the path and tree.
        final StatementTreeQueryNode queryNode = getQueryNode(path, tree);

        // If the query node found from traversing the tree is null, throw an
        // exception.
        if (queryNode == null) {
            // getQueryNode throws rather than returning null, so this check is not reached in
            // practice.
            throw new IndexOutOfBoundsException("Query node not found in tree: " + path);
        }

        // Return the found query.
        return queryNode.getQuery();
    }

    /**
     * Searches the children of the tree's root for the statement node
     * identified by the path.
     *
     * @param path the tree path to use for finding the node in the tree
     * @param tree the tree to use for finding the node
     * @return the branch node that represents a single execution string within
     * the tree
     */
    public static StatementTreeStatementNode getStatementNode(final StatementTreePath path, final StatementTree tree) {
        // Linear scan over the root's children. The first child with a matching Id wins.
        final int branchId = path.statementNodeId();
        StatementTreeStatementNode branch = null;
        for (StatementTreeStatementNode candidateBranch : tree.getRoot().getChildren()) {
            if (candidateBranch.getNodeId() == branchId) {
                branch = candidateBranch;
                break;
            }
        }

        // If the branch node found from traversing the tree is null, throw an
        // exception.
        if (branch == null) {
            throw new IndexOutOfBoundsException("Branch node not found in tree: " + branchId);
        }

        // Return the found branch node from the tree.
        return branch;
    }

    /**
     * Completely identifies all possible current location states on the tree.
     *
     * @param sessionId the ID of the current session
     * @param branchId the current statement node ID
     * @param queryId the current query node ID
     * @param requestId the current request message ID
     */
    public StatementTreePath(final int sessionId, final int branchId, final int queryId, final int requestId) {
        // Assert that the session Id is valid.
        assert sessionId > 0;

        // Set all of the fields of the statement tree path, delegating their values to
        // the given parameters.
        fSessionId = sessionId;
        fStatementNodeId = branchId;
        fQueryNodeId = queryId;
        fRequestMessageId = requestId;
    }

    /**
     * Identifies only the session, with all other identifiers set to zero.
     *
     * @param sessionId the ID of the current session
     */
    public StatementTreePath(final int sessionId) {
        // Zero marks each unset level, so this path never equals one for a real node unless those
        // Ids are zero.
        this(
                sessionId, // sessionId
                0, // branchId
                0, // queryId
                0 // requestId
        );
    }

    
    
    /**
     * Identifies a complete state as targeted to the given node-based query.
     *
     * @param query the query to use to set the path parameters
     * @param requestMessage the request message containing information that can
     * set the path parameters
     */
    public StatementTreePath(final Query query, final IRequestMessage requestMessage) {
        // Get the token parent from the query.
        final MetaToken metaToken = (MetaToken) query.getOperationToken().getParent();

        // Get the node from the token and use it to set the query node id.
        final StatementTreeQueryNode queryNode = metaToken.getStatementTreeNode();
        // The query's operation token must have a MetaToken parent. Otherwise the cast throws
        // ClassCastException.
        fQueryNodeId = queryNode.getNodeId();

        /* Attempt to get the parent statement node of the query and throw an
         * exception if the node is null.
         */
        final StatementTreeQueryNode branchNode = queryNode.getParentStatementNode();
        if (branchNode == null) {
            throw new IllegalArgumentException("Query is not part of a valid statement tree: " + query.toString());
        } else {
            // Set the fields of the path.
            fSessionId = branchNode.getRoot().getNodeId();
            fStatementNodeId = branchNode.getNodeId();
            // A null request message gives request Id 0, which matches the key produced by
            // getQueryPath.
            fRequestMessageId = (requestMessage == null) ? 0 : requestMessage.getId();
        }
    }

    /**
     * Identifies the state as targeted to the given node-based query.
     *
     * @param query the query to use to set the path parameters
     */
    public StatementTreePath(final Query query) {
        this(
                query, // query
                null // requestMessage
        );
    }

    
    
    public int sessionId() {

        return fSessionId;
    }

    public int statementNodeId() {

        return fStatementNodeId;
    }

    public int queryNodeId() {

        return fQueryNodeId;
    }

    public int requestMessageId() {

        return fRequestMessageId;
    }


    
    public StatementTreePath getQueryPath() {
    
        return new StatementTreePath(
                sessionId(), // sessionId
                statementNodeId(), // branchId
                queryNodeId(), // queryId
                0 // requestId
        );
    }

    
    
    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof StatementTreePath)) {
            return false;
        }
        final StatementTreePath other = (StatementTreePath) o;
        return fSessionId == other.fSessionId
                && fStatementNodeId == other.fStatementNodeId
                && fQueryNodeId == other.fQueryNodeId
                && fRequestMessageId == other.fRequestMessageId;
    }

    @Override
    public int hashCode() {
        // Mixes the fields with small odd multipliers. Overflow simply wraps, which is fine for
        // hashing.
        int hash = 7;
        hash = 9 * hash + fSessionId;
        hash = 11 * hash + fStatementNodeId;
        hash = 13 * hash + fQueryNodeId;
        hash = 17 * hash + fRequestMessageId;
        return hash;
    }

    @Override
    public String toString() {
        // StringBuilder is used to concatenate the parts of the string and return it.
        final StringBuilder str = new StringBuilder()
                .append(fSessionId)
                .append('.')
                .append(fStatementNodeId)
                .append('.')
                .append(fQueryNodeId);
        if (fRequestMessageId != 0) {
            str.append('.').append(fRequestMessageId);
        }
        return str.toString();
    }
}
