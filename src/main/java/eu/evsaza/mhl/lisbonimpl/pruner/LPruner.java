package eu.evsaza.mhl.lisbonimpl.pruner;

import eu.evsaza.mhl.lisbonimpl.Cluster;
import eu.evsaza.mhl.pruner.Pruner;

/**
 * A pruner of this implementation: removes leaves of a cluster.
 */
public interface LPruner extends Pruner {

	/**
	 * LHypothesesManager calls this once per generation, after normalizing the cluster.
	 */
	public void prune(Cluster cluster);
}
