/*
 * Compiles statement strings with StatementCompiler and inspects the StatementTree it returns. The
 * root has one child per statement, and each later step hangs off the step before as its child
 * node. The tests also check which strings fail to compile. They check that the compiler's cache
 * counts a hit for a repeated statement and keeps statements with colliding hash codes apart.
 */
package com.draritra.cimiql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.draritra.cimiql.statement.compiler.StatementCompiler;
import com.draritra.cimiql.statement.tree.StatementTree;
import com.draritra.cimiql.statement.tree.StatementTreeStatementNode;

import org.junit.Test;

public class StatementCompilerTest {

    private static StatementTreeStatementNode onlyStatement(final StatementTree tree) {
        // Requires exactly one statement under the root, so the tests can take its first child.
        assertEquals(1, tree.getRoot().getChildren().size());
        return tree.getRoot().getChildren().get(0);
    }

    @Test
    public void twoStepsGiveAStatementNodeWithOneChild() throws Exception {
        // The optional second array names the statements by position. The dot splits the class
        // step from the association step, and the trailing property list belongs to the last step,
        // which therefore has no child.
        final StatementTreeStatementNode statement = onlyStatement(
            new StatementCompiler().compile(new String[] {"CIM_ComputerSystem.CIM_SystemDevice.*"}, new String[] {"sys"}));
        assertEquals("sys", statement.getStatementName());
        assertEquals("CIM_ComputerSystem", statement.getQuery().getQueryString());
        assertNotNull(statement.getChildNode());
        assertEquals("CIM_SystemDevice", statement.getChildNode().getQuery().getQueryString());
        assertNull(statement.getChildNode().getChildNode());
    }

    @Test
    public void badStepsFail() throws Exception {
        for (String statement : new String[] {"CIM_ComputerSystem.not a step.*", "CIM_ComputerSystem"}) {
            try {
                new StatementCompiler().compile(new String[] {statement});
                fail(statement);
            } catch (final CimQueryException e) {
                // expected: an unknown step, and a last step without properties
            }
        }
    }

    @Test
    public void aRepeatedStatementGivesTheWholeTreeAndCountsTheHit() throws Exception {
        final StatementCompiler compiler = new StatementCompiler();
        final String[] statements = {"CIM_ComputerSystem.CIM_SystemDevice.Name"};
        for (int i = 0; i < 2; i++) {
            final StatementTreeStatementNode statement = onlyStatement(compiler.compile(statements));
            // The second pass comes from the cache and must still give the child step its full
            // operation token, association plus property.
            assertEquals("CIM_SystemDevice.Name", statement.getChildNode().getQuery().getOperationToken().toString());
        }
        // One hit: the first compile misses and the second finds the cached tree.
        assertEquals(1L, compiler.getCacheMetrics().get(0).numHits);

        // "Aa" and "BB" share a hash code, and so do these statements
        compiler.compile(new String[] {"CIM_ComputerSystem.Aa"});
        compiler.compile(new String[] {"CIM_ComputerSystem.BB"});
        // The list grows to three, one entry per distinct statement, so equal hash codes do not
        // merge the two statements.
        assertEquals(3, compiler.getCacheMetrics().size());
    }
}
