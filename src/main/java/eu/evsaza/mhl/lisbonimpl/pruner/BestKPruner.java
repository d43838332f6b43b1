package eu.evsaza.mhl.lisbonimpl.pruner;

import eu.evsaza.mhl.lisbonimpl.Cluster;
import eu.evsaza.mhl.lisbonimpl.Leaf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Keeps the k most probable leaves of a cluster and normalizes it. On a tie, the leaf met first
 * in the cluster's order is kept.
 */
public class BestKPruner implements LPruner {
	private static final Logger log = Logger.getLogger(BestKPruner.class);

	private int k;

	public BestKPruner(int k) {
		this.k = k;
	}

	public void prune(Cluster cluster) {
		// Sorts a copy, because removeLeaf changes the cluster's own leaves.
		List<Leaf> leaves = new ArrayList<Leaf>(cluster.getLeaves());
		Collections.sort(leaves, new Comparator<Leaf>() {
			public int compare(Leaf a, Leaf b) {
				return Double.compare(b.getProbability(), a.getProbability());
			}
		});
		// A k of zero or less removes every leaf; a k at or above the count removes none but still
		// normalizes. For example 0.56, 0.3 and 0.14 with k of 2 drop 0.14.
		for (Leaf leaf : leaves.subList(Math.min(k, leaves.size()), leaves.size())) {
			cluster.removeLeaf(leaf);
		}
		cluster.normalize();
	}
}
