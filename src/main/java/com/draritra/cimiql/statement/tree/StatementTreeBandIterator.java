/*
 * Walks a statement tree one level at a time. The first next returns the root's statement nodes,
 * and each later call returns the first child of every node in the previous band, leaving out
 * nodes with no child. The current band is kept between calls, so hasNext only asks whether any
 * node in it still has a child.
 */
package com.draritra.cimiql.statement.tree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * This class iterates over a StatementTree one depth level at a time.
 *
 */
public final class StatementTreeBandIterator
implements Iterator<List<? extends StatementTreeQueryNode>> {

	private final StatementTree fTree;
	private List<StatementTreeQueryNode> fCurrentNodes;

	/**
	 * @param tree
	 *            to iterate on
	 */
	public StatementTreeBandIterator(StatementTree tree) {
		fTree = tree;
	}

	@Override
	public boolean hasNext() {

		if (fCurrentNodes == null) {
			return !fTree.getRoot().isLeaf();
		}

		for (StatementTreeNode node : fCurrentNodes) {
			if (!node.isLeaf()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public List<StatementTreeQueryNode> next() {

		List<StatementTreeQueryNode> nextNodes = new ArrayList<>();

		if (fCurrentNodes == null) {
			// root
			for (StatementTreeQueryNode node : fTree.getRoot().getChildren()) {
				nextNodes.add(node);
			}
		} else {
			// non-root
			for (StatementTreeQueryNode node : fCurrentNodes) {
				StatementTreeQueryNode nextNode = node.getChildNode();
				if (nextNode != null) {
					nextNodes.add(nextNode);
				}
			}
		}

		// This is the same case in which hasNext returns false: every node in the band is a leaf,
		// or the root has no children.
		if (nextNodes.isEmpty()) {
			throw new NoSuchElementException();
		}
		fCurrentNodes = nextNodes;

		return fCurrentNodes;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
}
