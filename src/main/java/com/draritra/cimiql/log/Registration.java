package com.draritra.cimiql.log;

/**
 * Storage for a logger at a specific threshold level
 */
final class Registration {
	private final ICimLogger fLogger;
	private final ICimLogger.Level fLevel;

	public Registration(ICimLogger logger, ICimLogger.Level level) {
		fLogger = logger;
		fLevel = level;
	}

	public ICimLogger getLogger() {
		return fLogger;
	}

	public ICimLogger.Level getLevel() {
		return fLevel;
	}

	/**
	 * True when this threshold is at or past the given level, e.g. a WARNING registration hears
	 * ERROR and WARNING but not INFO or DEBUG.
	 */
	public boolean listening(ICimLogger.Level level) {
		return this.fLevel.ordinal() >= level.ordinal();
	}
}
