package eu.evsaza.mhl.lisbonimpl.pruner;

import eu.evsaza.mhl.lisbonimpl.Cluster;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Runs its pruners in the order they were given.
 */
public class CompositePruner implements LPruner {
	private static final Logger log = Logger.getLogger(CompositePruner.class);

	private List<LPruner> pruners;

	public CompositePruner() {
		pruners = new ArrayList<LPruner>();
	}

	/**
	 * The list is held, not copied, so add appends to the caller's list.
	 */
	public CompositePruner(List<LPruner> pruners) {
		this.pruners = pruners;
	}

	/**
	 * Returns this pruner, so that calls chain.
	 */
	public CompositePruner add(LPruner pruner) {
		pruners.add(pruner);
		return this;
	}

	/**
	 * Order matters: each pruner sees the leaves that the earlier ones kept.
	 */
	public void prune(Cluster cluster) {
		for (LPruner pruner : pruners) {
			pruner.prune(cluster);
		}
	}
}
