/*
 * Holds only a private logger for this class.
 */
package eu.evsaza.mhl.lisbonimpl;

import org.apache.log4j.Logger;

public class LoggerHolder {
	private static final Logger log = Logger.getLogger(LoggerHolder.class);
}
