package eu.evsaza.mhl.lisbonimpl.pruner;

import eu.evsaza.mhl.lisbonimpl.Cluster;

import org.apache.log4j.Logger;

/**
 * Leaves the cluster as it is.
 */
public class NullPruner implements LPruner {
	private static final Logger log = Logger.getLogger(NullPruner.class);

	/**
	 * The pruner that a new LHypothesesManager starts with.
	 */
	public void prune(Cluster cluster) {
	}
}
