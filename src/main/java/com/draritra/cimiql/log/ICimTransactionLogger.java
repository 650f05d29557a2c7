package com.draritra.cimiql.log;

import com.draritra.cimiql.log.transaction.Transaction;

/**
 * Logger for CIM transaction processing.
 * To register and configure the logger invoke: CimLog.registerLogger(ICimLogger.Level , ICimLogger )
 */
public interface ICimTransactionLogger extends ICimLogger {

	/**
	 * Only called for loggers registered at DEBUG.
	 */
	public void logTransaction(Transaction transaction);
	
}
