package eu.evsaza.mhl.lisbonimpl.pruner;

import eu.evsaza.mhl.lisbonimpl.Cluster;
import eu.evsaza.mhl.lisbonimpl.EventGroup;
import eu.evsaza.mhl.lisbonimpl.Leaf;
import eu.evsaza.mhl.lisbonimpl.SetFactory;

import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Limits the depth of the tree: when the most probable leaf lies more than depth groups below
 * the root, only the leaves under its ancestor depth levels up are kept. The groups above that
 * ancestor then form a single-child chain from the root.
 */
public class TailPruner implements LPruner {
	private static final Logger log = Logger.getLogger(TailPruner.class);

	private int depth;

	public TailPruner(int depth) {
		this.depth = depth;
	}

	public void prune(Cluster cluster) {
		EventGroup ancestor = cluster.getMostProbableLeaf().getGroup();
		int levels = 0;
		// Counts parent links from the best leaf's group up to the root.
		for (EventGroup g = ancestor; g.getParent() != null; g = g.getParent()) {
			levels++;
		}
		if (levels <= depth) {
			return;
		}
		// For example with depth 2 and the best leaf 4 levels down, the ancestor is 2 levels above
		// the leaf.
		for (int i = 0; i < depth; i++) {
			ancestor = ancestor.getParent();
		}
		Set<Leaf> kept = ancestor.collectLeafs();
		// Iterates a copy, because removeLeaf changes the cluster's leaves.
		for (Leaf leaf : SetFactory.copySet(cluster.getLeaves())) {
			if (!kept.contains(leaf)) {
				cluster.removeLeaf(leaf);
			}
		}
		cluster.normalize();
	}
}
