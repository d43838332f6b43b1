/*
 * Reports JVM heap use: used memory, total minus free, in units of 2^20 bytes and as a share of
 * the current total heap.
 */
package eu.evsaza.mhl.lisbonimpl.util;

import org.apache.log4j.Logger;

public class MemoryUsage {
	private static final Logger logger = Logger.getLogger(MemoryUsage.class);
	
	/**
	 * Logs at info the same text that describeMemoryUsage returns.
	 */
	public void logMemoryUsage() {
		logger.info(describeMemoryUsage());
	}
	
	public String describeMemoryUsage() {
	    long total = Runtime.getRuntime().totalMemory();
        long unused = Runtime.getRuntime().freeMemory();
        // E.g. total 256 MiB, free 64 MiB gives 192.0MB out of 256.0MB (75.0%).
        return "Mem usage: " + (((total - unused) / Math.pow(2, 20)) + "MB out of " + (total / Math.pow(2, 20)) + "MB (" + ((((double) (total - unused)) / total) * 100d) + "%)");
	}
}
