/*
 * Keeps a static registry of loggers, each with its own threshold level, and sends each message to
 * every registration whose threshold reaches the message's level. An aggregate level, the most
 * verbose level of any registered logger, is updated by registerLogger and withdrawLogger. The
 * logging* checks read it without taking the lock, so callers can skip building messages nobody
 * will receive. Dispatch and registration both synchronize on the logger list. A transaction
 * logged at debug goes only to loggers that also implement ICimTransactionLogger.
 */
package com.draritra.cimiql.log;

import com.draritra.cimiql.connection.CimConnectionParameters;
import com.draritra.cimiql.log.transaction.Transaction;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Central logging facility that dispatches messages to the registered loggers.
 */
public final class CimLog {

	/**
	 * Every read and write in this class synchronizes on this list itself.
	 */
	private static final List<Registration> sLoggers = new ArrayList<Registration>();
	/**
	 * Level ordinals run NONE, ERROR, WARNING, INFO, DEBUG, so a higher ordinal is more verbose.
	 * Writes happen under the sLoggers lock, and reads by the level checks do not take it.
	 */
	private static final AtomicReference<ICimLogger.Level> sAggregateLevel = new AtomicReference<ICimLogger.Level>(ICimLogger.Level.NONE);

	// --------------------------------------
	// -- Logger registration --

	public static void registerLogger(ICimLogger.Level level, ICimLogger logger) {
		Registration registration = new Registration(logger, level);
		synchronized (sLoggers) {
			// Removes any earlier registration first, so a logger appears at most once. For
			// example, re-registering a lone ERROR logger at DEBUG drops the aggregate to NONE,
			// and the check below then raises it to DEBUG.
			withdrawLogger(logger);
			sLoggers.add(registration);

			// increase the aggregate listening level
			ICimLogger.Level currentLevel = sAggregateLevel.get();
			// This can only raise the aggregate; withdrawLogger is what lowers it.
			if (currentLevel == null || currentLevel.ordinal() < level.ordinal()) {
				sAggregateLevel.set(level);
			}
		}

	}

	public static void withdrawLogger(ICimLogger logger) {
		synchronized (sLoggers) {
			Registration loggerRegistration = null;
			ICimLogger.Level level = null;
			// The new aggregate is worked out from the other registrations only, skipping the one
			// being withdrawn.
			for (Registration reg : sLoggers) {
				if (reg.getLogger() == logger) {
					loggerRegistration = reg;
					continue;
				}
				// recalculate the largest level
				ICimLogger.Level regLevel = reg.getLevel();
				if (level == null || level.ordinal() < regLevel.ordinal()) {
					level = regLevel;
				}
			}

			// remove the logger, recalculate the level
			if (loggerRegistration != null) {
				// With loggers at DEBUG and WARNING, withdrawing the DEBUG one leaves WARNING;
				// withdrawing the last logger leaves NONE. Removal happens after the loop, so the
				// list is not changed while it is being iterated.
				sAggregateLevel.set(level == null ? ICimLogger.Level.NONE : level);
				sLoggers.remove(loggerRegistration);
			}
		}
	}

	// --------------------------------------
	// -- Exception extraction --

	/**
	 * Format the stack trace of the exception, one element per line
	 */
	public static String trace(Throwable t) {
		// Holds only this throwable's own frames; its message and any cause chain are not
		// included.
		StringBuilder sb = new StringBuilder();
		for (StackTraceElement element : t.getStackTrace()) {
			sb.append(element.toString());
			sb.append("\n");
		}
		return sb.toString();
	}

	// --------------------------------------
	// -- Level checks --

	public static boolean logging(ICimLogger.Level level) {
		// logging(NONE) is always true, because NONE has the lowest ordinal.
		return sAggregateLevel.get().ordinal() >= level.ordinal();
	}

	public static boolean loggingError() {
		return sAggregateLevel.get().ordinal() >= ICimLogger.Level.ERROR.ordinal();
	}

	public static boolean loggingInfo() {
		return sAggregateLevel.get().ordinal() >= ICimLogger.Level.INFO.ordinal();
	}

	public static boolean loggingWarning() {
		return sAggregateLevel.get().ordinal() >= ICimLogger.Level.WARNING.ordinal();
	}

	public static boolean loggingDebug() {
		return sAggregateLevel.get().ordinal() >= ICimLogger.Level.DEBUG.ordinal();
	}

	// --------------------------------------
	// -- Methods for loggers --

	// -- Info logging --

	public static void info(String message, Exception e, CimConnectionParameters connection) {
		log(ICimLogger.Level.INFO, message, connection, e);
	}

	public static void info(String message, CimConnectionParameters connection) {
		log(ICimLogger.Level.INFO, message, connection, null);
	}

	public static void info(String message) {
		log(ICimLogger.Level.INFO, message, null, null);
	}

	// -- Warning logging --

	public static void warning(String message, Exception e, CimConnectionParameters connection) {
		log(ICimLogger.Level.WARNING, message, connection, e);
	}

	public static void warning(String message, CimConnectionParameters connection) {
		log(ICimLogger.Level.WARNING, message, connection, null);
	}

	public static void warning(String message, Throwable e) {
		log(ICimLogger.Level.WARNING, message, null, e);
	}

	public static void warning(String message) {
		log(ICimLogger.Level.WARNING, message, null, null);
	}

	public static void warning(StringBuilder message) {
		log(ICimLogger.Level.WARNING, message.toString(), null, null);
	}

	public static void error(String message, Throwable e, CimConnectionParameters connection) {
		log(ICimLogger.Level.ERROR, message, connection, e);
	}

	public static void error(String message, CimConnectionParameters connection) {
		log(ICimLogger.Level.ERROR, message, connection, null);
	}

	public static void error(String message, Throwable e) {
		log(ICimLogger.Level.ERROR, message, null, e);
	}

	public static void error(StringBuilder message, Throwable e) {
		log(ICimLogger.Level.ERROR, message.toString(), null, e);
	}

	public static void error(String message) {
		log(ICimLogger.Level.ERROR, message, null, null);
	}

	// -- Debug logging --

	public static void debug(String message) {
		log(ICimLogger.Level.DEBUG, message, null, null);
	}

	public static void debug(StringBuilder message) {
		log(ICimLogger.Level.DEBUG, message.toString(), null, null);
	}

	public static void debug(Transaction transaction) {
		synchronized (sLoggers) {
			for (Registration reg : sLoggers) {
				// Uses the same DEBUG threshold as plain debug messages; loggers that cannot take
				// transactions are skipped silently.
				if (!reg.listening(ICimLogger.Level.DEBUG)) {
					continue;
				} else {
					ICimLogger logger = reg.getLogger();
					if (logger instanceof ICimTransactionLogger) {
						((ICimTransactionLogger) logger).logTransaction(transaction);
					}
				}
			}
		}
	}
	
	// -- Private logger --
	
	private static void log(ICimLogger.Level level, String message, CimConnectionParameters connection, Throwable e) {
		if (connection != null) {
			// Prefixes the connection URL followed by "] ", so a message "m" becomes the URL, then
			// "] m".
			message = new StringBuffer(connection.getUrl()).append("] ").append(message).toString();
		}
		
		synchronized (sLoggers) {
			for (Registration reg : sLoggers) {
				// The lock is held while each logger runs, so a slow logger delays other threads
				// that log or register.
				if (reg.listening(level)) {
					reg.getLogger().log(level, message, e);
				}
			}
		}
	}

	// --------------------------------------
	// -- Constructor --

	private CimLog() {
		// static utility
	}

}
