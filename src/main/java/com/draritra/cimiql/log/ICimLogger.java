package com.draritra.cimiql.log;

/**
 * Logger for CIM transaction processing.
 * To register and configure the logger invoke: CimLog.registerLogger(ICimLogger.Level, ICimLogger)
 */
public interface ICimLogger {
	
	/**
	 * Order matters: a level listens to every level whose ordinal is not larger, so DEBUG hears
	 * all and NONE hears none.
	 */
	public static enum Level {
		/**
		 * NONE has no java.util.logging level; getLoggingLevel returns null for it.
		 */
		NONE(null),
		ERROR(java.util.logging.Level.SEVERE),
		WARNING(java.util.logging.Level.WARNING),
		INFO(java.util.logging.Level.INFO),
		DEBUG(java.util.logging.Level.FINE);
		private final java.util.logging.Level fLoggingLevel;
		Level(java.util.logging.Level level) {
			fLoggingLevel = level;
		}
		
		public java.util.logging.Level getLoggingLevel() {
			return fLoggingLevel;
		}
	};

	/**
	 * @param level level of severity/criticality
	 * @param message the message to log
	 * @param t the exception, may be null if not available
	 */
	public void log(Level level, String message, Throwable t);

}
