package com.draritra.cimiql.statement.compiler;

import com.draritra.cimiql.CimException;
import com.draritra.cimiql.CimQueryException;
import com.draritra.cimiql.log.CimLog;
import com.draritra.cimiql.log.ILogLang;
import com.draritra.cimiql.query.IQueryTokenFactory;
import com.draritra.cimiql.query.Query;
import com.draritra.cimiql.query.QueryToken;
import com.draritra.cimiql.query.tokens.MetaToken;
import com.draritra.cimiql.query.tokens.PropertiesToken;
import com.draritra.cimiql.query.tokens.operation.EnumerateAssociatedObjectsToken;
import com.draritra.cimiql.query.tokens.operation.EnumerateObjectsToken;
import com.draritra.cimiql.query.tokens.operation.GetObjectToken;
import com.draritra.cimiql.query.tokens.operation.InternalMethodCallTokenFactory;
import com.draritra.cimiql.query.tokens.operation.MethodCallToken;
import com.draritra.cimiql.query.tokens.operation.SubstitutionToken;
import com.draritra.cimiql.statement.tree.StatementTree;
import com.draritra.cimiql.statement.tree.StatementTreeBandIterator;
import com.draritra.cimiql.statement.tree.StatementTreeQueryNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class compiles cim Query statements into StatementTrees.
 * 
 */
public final class StatementCompiler {

  /**
   * The maximum number of compiled statement trees kept in the cache.
   */
  private static final int sMaxCacheSize = 25;

  private static final char DOT = '.';

  private static final String TOKEN_DELIM_REGEX = "\\" + DOT;

  private static final List<IQueryTokenFactory> sFirstTokenFactories = new ArrayList<>();
  static {
    sFirstTokenFactories.add(new EnumerateObjectsToken.Factory());
    sFirstTokenFactories.add(new GetObjectToken.Factory());
    sFirstTokenFactories.add(new SubstitutionToken.Factory());
  }

  private static final List<IQueryTokenFactory> sFollowingTokenFactories = new ArrayList<>();
  static {
    sFollowingTokenFactories.add(new EnumerateAssociatedObjectsToken.Factory());
    sFollowingTokenFactories.add(new InternalMethodCallTokenFactory());
    sFollowingTokenFactories.add(new MethodCallToken.Factory());
  }

  private static final IQueryTokenFactory sPropertiesTokenFactory = new PropertiesToken.Factory();

  private final Map<String, CachedStatement> fStatementCache = new HashMap<>();

  /**
   * Returns copies made under the lock so callers can read the stats without racing hit().
   */
  public List<CachedStatement> getCacheMetrics() {
    List<CachedStatement> clone;
    synchronized (fStatementCache) {
      clone = new ArrayList<>();
      for (CachedStatement cached : fStatementCache.values()) {
        clone.add(new CachedStatement(cached));
      }
    }
    return clone;
  }

  /**
   * @param statements
   *          the array of cim queries to compile
   * @param statementNames
   *          (optional) the names to give to the corresponding statements
   * @return the compiled statement tree
   * @throws CimException
   *           if a cim query has a syntax error
   */
  public StatementTree compile(String[] statements, String[] statementNames) throws CimException {

    StatementTree containerTree = new StatementTree();
    int index = 0;
    for (String statement : statements) {

      String statementName = null;
      if (statementNames != null && statementNames.length > index) {
        // Names pair with statements by position; index only advances while names remain, so extra
        // statements get a null name.
        statementName = statementNames[index++];
      }

      // check if statement is in the cache
      CachedStatement cached;
      synchronized (fStatementCache) {
        // Keyed by the statement text itself, so statements whose hashes collide keep their own
        // entries.
        cached = fStatementCache.get(statement);
        if (cached != null) {
          cached.hit();
        }
      }

      if (cached != null) {

        if (CimLog.loggingDebug()) {
          CimLog.debug(ILogLang.COMPILER_CACHE_HIT + statement);
        }

        // mergeTree moves the statement nodes out of the tree it is given, so the cached tree was
        // emptied by its first merge; a hit is counted, and a fresh parse is merged.
        containerTree.mergeTree(parse(statement, statementName));

      } else {

        // put this statement into the cache
        StatementTree tree = parse(statement, statementName);
        // Caching happens before merging because mergeTree moves the statement node out of tree,
        // and cache reads child 0 of its root.
        cache(tree);
        containerTree.mergeTree(tree);
      }
    }

    // Finalization runs on the merged container, after every statement has been added.
    finalizeTreeComponents(containerTree);

    return containerTree;
  }

  /**
   * @param statements
   *          the array of cim queries to compile
   * @return the compiled statement tree
   * @throws CimException
   *           if a cim query has a syntax error
   */
  public StatementTree compile(String[] statements) throws CimException {
    return compile(statements, null);
  }

  /**
   * Add a statement compiled program tree to the statement cache.
   * 
   * @param tree
   *          the program tree
   */
  private void cache(StatementTree tree) {

    // A freshly parsed tree holds exactly one statement node, so child 0 is the statement just
    // parsed.
    String treeStatement = tree.getRoot().getChildren().get(0).getStatement();
    CachedStatement cached = new CachedStatement(tree);
    synchronized (fStatementCache) {

      fStatementCache.put(treeStatement, cached);
      // With a limit of 25, putting the 26th distinct statement evicts one entry, bringing the
      // size back to 25.
      if (fStatementCache.size() > sMaxCacheSize) {

        // evict the least recently hit statement
        String oldestKey = treeStatement;
        // The scan starts from the new entry, so only an entry with a strictly older hit time is
        // evicted; ties keep the first one found.
        CachedStatement oldestCached = cached;
        for (Map.Entry<String, CachedStatement> oldCache : fStatementCache.entrySet()) {
          if (oldCache.getValue().lastHitTimestamp < oldestCached.lastHitTimestamp) {
            oldestCached = oldCache.getValue();
            oldestKey = oldCache.getKey();
          }
        }
        // Since the new entry has the newest timestamp, the scan is expected to pick an older
        // entry, never the one just added.
        assert oldestCached != cached : "Pruned cache hit while creating it";
        fStatementCache.remove(oldestKey);
      }
    }
  }

  private StatementTree parse(String statement, String statementName) throws CimException {

    // String.split drops trailing empty strings, so a statement ending in dots yields no empty
    // final fragment.
    String[] queryTokens = statement.split(TOKEN_DELIM_REGEX);

    StringBuilder tokenBuffer = new StringBuilder();
    int tokenIndex = 0;
    StatementTree statementTree = new StatementTree();
    StatementTreeQueryNode statementTreeNode = null;
    IQueryTokenFactory tokenFactory;

    /**
     * If the last query fragment is a properties segment, combine it with the
     * preceding operation token
     */
    IQueryTokenFactory propertiesTokenFactory = getPropertiesTokenFactory();

    for (int i = 0; i < queryTokens.length; i++) {
      // Fragments with no matching factory are joined back with a dot, so a token may itself
      // contain dots, e.g. "a" then "a.b".
      tokenBuffer.append(queryTokens[i]);
      String queryStr = tokenBuffer.toString();
      // Only the first operation token may use the first-token factories; every later one uses the
      // following-token factories.
      tokenFactory = findTokenFactory(queryStr, tokenIndex < 1);

      if (tokenFactory == null) {
        tokenBuffer.append(DOT);

      } else {
        QueryToken operationToken = tokenFactory.createToken(queryStr, tokenIndex);

        // A properties fragment is folded in only when it is the very last fragment, directly
        // after an operation token.
        if ((i + 2) == queryTokens.length
            && propertiesTokenFactory.matches(queryTokens[i + 1])) {
          // Advancing i consumes the properties fragment so the loop does not parse it again.
          int propertiesTokenIndex = ++i;

          operationToken.addComponent(propertiesTokenFactory.createToken(
              queryTokens[propertiesTokenIndex], propertiesTokenIndex));

        }

        Query query = new Query(operationToken, queryStr);

        // set children
        if (statementTreeNode == null) {
          // The first query becomes the statement node; each later one hangs below the previous,
          // forming a single chain.
          statementTreeNode = statementTree.addStatementNode(query, statement, statementName);
        } else {
          statementTreeNode = statementTreeNode.setChildNode(query);
        }

        // allow the token to perform any necessary finalization
        operationToken.finalizeComposition();

        // create the result placeholder
        QueryToken metaToken = new MetaToken(query, statementTreeNode);
        operationToken.setParent(metaToken);

        tokenBuffer = new StringBuilder();
        tokenIndex++;
      }
    }

    // Leftover buffered text means trailing fragments matched no factory, which is a syntax error.
    if (tokenBuffer != null && tokenBuffer.length() > 0) {
      throw new CimQueryException(statement, tokenBuffer.toString(), "Syntax error: Invalid token.");
    }

    return statementTree;
  }

  private IQueryTokenFactory getPropertiesTokenFactory() {
    return sPropertiesTokenFactory;
  }

  private List<IQueryTokenFactory> getFirstTokenFactories() {
    return sFirstTokenFactories;
  }

  private List<IQueryTokenFactory> getFollowingTokenFactories() {
    return sFollowingTokenFactories;
  }

  private void finalizeTreeComponents(StatementTree tree) throws CimException {

    StatementTreeBandIterator treeIterator = new StatementTreeBandIterator(tree);
    while (treeIterator.hasNext()) {

      for (StatementTreeQueryNode queryNode : treeIterator.next()) {
        Query query = queryNode.getQuery();

        // make sure the operation token guarantees the processed statement is
        // complete
        QueryToken operationToken = query.getOperationToken();
        operationToken.finalizeStatement();
      }
    }
  }

  /**
   * Factories are tried in list order and the first match wins, so the order of registration
   * matters.
   */
  private IQueryTokenFactory findTokenFactory(String queryToken, boolean isFirstQuery) {
    List<IQueryTokenFactory> factories = isFirstQuery ? getFirstTokenFactories()
        : getFollowingTokenFactories();
    for (IQueryTokenFactory tokenFactory : factories) {
      if (tokenFactory.matches(queryToken)) {
        return tokenFactory;
      }
    }
    return null;
  }

  /**
   * Fields are read and written while holding the cache lock in the compiler.
   */
  public static final class CachedStatement {
    public final StatementTree statementTree;
    public long createdTimestamp = System.currentTimeMillis();
    public long lastHitTimestamp = System.currentTimeMillis();
    public long numHits = 0L;

    /**
     * @param cache
     *          to copy
     */
    public CachedStatement(CachedStatement cache) {
      statementTree = cache.statementTree;
      createdTimestamp = cache.createdTimestamp;
      lastHitTimestamp = cache.lastHitTimestamp;
      numHits = cache.numHits;
    }

    /**
     * @param tree
     *          the compiled statement tree to cache
     */
    public CachedStatement(StatementTree tree) {
      statementTree = tree;
    }

    /**
     * Update hit stats
     */
    public void hit() {
      lastHitTimestamp = System.currentTimeMillis();
      ++numHits;
    }
  }
}
