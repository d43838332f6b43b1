/*
 * Declares how a caller makes pruners for HypothesesManager.setPruner, singly or combined from
 * other pruners given as a list or an array.
 */
package eu.evsaza.mhl.pruner;

import java.util.List;

/**
 * Creates the implementation's pruners.
 */
public interface PrunerFactory {

	public Pruner newNullPruner();

	public Pruner newBestKPruner(int k);

	public Pruner newTreeDepthPruner(int maxDepth);

	public Pruner newCompositePruner(List<Pruner> pruners);

	public Pruner newCompositePruner(Pruner[] pruners);
}
