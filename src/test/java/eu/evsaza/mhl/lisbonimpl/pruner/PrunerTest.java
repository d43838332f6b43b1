/*
 * Drives each pruner on clusters built by Fixtures.generate and checks what survives: the
 * cluster's events, the removals and confirmations the registered Recorder saw, and the
 * renormalized probability of the best leaf.
 */
package eu.evsaza.mhl.lisbonimpl.pruner;

import static eu.evsaza.mhl.lisbonimpl.Fixtures.events;
import static eu.evsaza.mhl.lisbonimpl.Fixtures.generate;
import static eu.evsaza.mhl.lisbonimpl.Fixtures.n;
import static org.junit.Assert.assertEquals;

import eu.evsaza.mhl.lisbonimpl.Cluster;
import eu.evsaza.mhl.lisbonimpl.Fixtures;
import eu.evsaza.mhl.lisbonimpl.LHypothesesManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PrunerTest {

	private final LHypothesesManager manager = new LHypothesesManager();
	private final Fixtures.Recorder watcher = new Fixtures.Recorder();

	{
		// Instance initializers run after the field initializers, so the recorder is registered
		// before any test generates events and sees every removal.
		manager.register(watcher);
	}

	/**
	 * A single group of three leaves, a at 0.2, b at 0.5 and c at 0.3, in the manager's first
	 * cluster.
	 */
	private Cluster threeLeaves() {
		generate(manager, new Fixtures.Script("0.2 a, 0.5 b, 0.3 c"));
		return manager.getClusters().iterator().next();
	}

	@Test
	public void bestKRemovesTheLeastProbableLeaves() {
		Cluster cluster = threeLeaves();

		new BestKPruner(2).prune(cluster);

		assertEquals(events("b", "c"), cluster.getEvents());
		assertEquals(Arrays.asList(n("a")), watcher.removed);
		// With a gone the remaining mass is 0.5 + 0.3 = 0.8, so b becomes 0.5 / 0.8 = 0.625.
		assertEquals(0.5 / 0.8, cluster.getMostProbableLeaf().getProbability(), 1e-9);
	}

	@Test
	public void tailCutsTheBranchesOffTheBestLeafPastItsDepth() {
		Fixtures.Script script = new Fixtures.Script("0.6 a, 0.4 b", "0.7 c, 0.3 d", "0.5 e, 0.5 f");
		generate(manager, script);
		manager.setPruner(new TailPruner(1));

		generate(manager, script, "a");

		// c lies two groups below the root: only the leaves under a stay, and a is confirmed.
		Cluster cluster = manager.getClusters().iterator().next();
		assertEquals(events("c", "d"), cluster.getEvents());
		// The order is checked as recorded: e and f from the third group come before b from the
		// first.
		assertEquals(Arrays.asList(n("e"), n("f"), n("b")), watcher.removed);
		assertEquals(Arrays.asList(n("a")), watcher.confirmed);
		assertEquals(0.7, cluster.getMostProbableLeaf().getProbability(), 1e-9);
	}

	@Test
	public void compositeAppliesItsPrunersInOrder() {
		Cluster cluster = threeLeaves();
		final List<Integer> seen = new ArrayList<Integer>();
		LPruner count = new LPruner() {
			public void prune(Cluster c) {
				seen.add(c.getLeaves().size());
			}
		};

		// count sees three leaves, BestKPruner(1) cuts them to one, and count then sees one, so
		// [3, 1] proves the order.
		new CompositePruner().add(count).add(new BestKPruner(1)).add(count).prune(cluster);

		assertEquals(Arrays.asList(3, 1), seen);
	}
}
