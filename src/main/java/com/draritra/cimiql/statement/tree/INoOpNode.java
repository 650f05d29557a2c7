package com.draritra.cimiql.statement.tree;

/**
 * This interface is implemented by any class that represents tree nodes that
 * should not be executed as programmatic statements and are intended only for
 * visual representation.
 * 
 */
public interface INoOpNode {
}
