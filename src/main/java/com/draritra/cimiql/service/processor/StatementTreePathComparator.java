package com.draritra.cimiql.service.processor;

import com.draritra.cimiql.StatementTreePath;

import java.util.Comparator;

/**
 * Compares sessionId/statementNodeId/queryNodeId/requestMessageId in that order until one of the ids is not equal. 
 */
public class StatementTreePathComparator implements Comparator<Runnable> {
	@Override
	public int compare(final Runnable lh, final Runnable rh) {
		// Nulls sort first.
		if(lh == null && rh == null) {
			return 0;
		} else if(lh == null) {
			return -1; // Beginning.
		} else if(rh == null) {
			return 1; // Ending.
		} 
		// Non-processor tasks sort before processors and are equal among themselves.
		if(!(lh instanceof IProcessor) && !(rh instanceof IProcessor)) {
			// Cannot compare.
			return 0;
		} else if(!(lh instanceof IProcessor)) {
			return -1; // The left-hand item is not a request processor, so give it a "higher" priority.
		} else if(!(rh instanceof IProcessor)) {
			return 1; // The right-hand item is not a request processor, so give it a "higher" priority.
		} else {
			StatementTreePath lhPath = ((IProcessor)lh).getPriorityPath();
			StatementTreePath rhPath = ((IProcessor)rh).getPriorityPath();
			// Ids are compared in order: session, statement node, query node, request message.
			// Lower ids run first, so the oldest session's work goes ahead of later ones.
			int result = compareInt(lhPath.sessionId(),rhPath.sessionId());
			if(result != 0) {
				return result;
			}
			result = compareInt(lhPath.statementNodeId(),rhPath.statementNodeId());
			if(result != 0) {
				return result;
			}
			result = compareInt(lhPath.queryNodeId(),rhPath.queryNodeId());
			if(result != 0) {
				return result;
			}
			return compareInt(lhPath.requestMessageId(),rhPath.requestMessageId());
		}
	}
	private int compareInt(final int lh, final int rh) {
		if(lh == rh) {
			return 0;
		}
		// Ints are compared directly rather than subtracted, which avoids overflow. For example,
		// subtracting MIN_VALUE from 1 would wrap to a negative number.
		return (lh < rh) ? -1 : 1;
	}
}
