/*
 * Drives LHypothesesManager with scripted generators and checks what the watcher hears, how leaves
 * multiply, how clusters merge and split, and which events are confirmed.
 */
package eu.evsaza.mhl.lisbonimpl;

import static eu.evsaza.mhl.lisbonimpl.Fixtures.events;
import static eu.evsaza.mhl.lisbonimpl.Fixtures.generate;
import static eu.evsaza.mhl.lisbonimpl.Fixtures.n;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import eu.evsaza.mhl.Event;
import eu.evsaza.mhl.Fact;
import eu.evsaza.mhl.lisbonimpl.pruner.BestKPruner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

public class LHypothesesManagerTest {

	private final LHypothesesManager manager = new LHypothesesManager();
	private final Fixtures.Recorder watcher = new Fixtures.Recorder();

	{
		// JUnit makes a new instance for each test, so each test gets a fresh manager with the
		// recorder registered.
		manager.register(watcher);
	}

	@After
	public void checksOff() {
		LHypothesesManager.checksEnabled = false;
	}

	private Cluster only() {
		assertEquals(1, manager.getClusters().size());
		return manager.getClusters().iterator().next();
	}

	private Set<Set<Event>> clusterEvents() {
		Set<Set<Event>> found = SetFactory.newSet();
		for (Cluster cluster : manager.getClusters()) {
			found.add(cluster.getEvents());
		}
		return found;
	}

	@Test
	public void generationsMultiplyTheLeaves() {
		Fixtures.Script script = new Fixtures.Script("0.5 a, 0.5 b", "0.6 c, 0.4 d", "0.5 e, 0.5 f");
		generate(manager, script);
		// Leaf a gets "0.6 c, 0.4 d" and leaf b gets "0.5 e, 0.5 f", giving leaves of 0.3, 0.2,
		// 0.25 and 0.25; x is held by no leaf.
		generate(manager, script, "a", "x");

		// Each leaf is asked with its own events among those asked for.
		assertEquals(Arrays.asList(events(), events("a"), events()), script.asked);
		Cluster cluster = only();
		assertEquals(4, cluster.getLeaves().size());
		assertTrue(cluster.isNormalized());
		assertEquals(new ArrayList<Event>(events("a", "b", "c", "d", "e", "f")), watcher.added);
		assertEquals(events("a", "c"), watcher.best.getEvents().keySet());
		assertEquals(0.3, watcher.best.getProbability(), 1e-9);
		// The value is a's group probability, 0.5, while the best leaf a-c holds only 0.3.
		assertEquals(0.5, watcher.best.getEvents().get(n("a")), 1e-9);
	}

	@Test
	public void generationOnEventsOfTwoClustersMergesThem() {
		LHypothesesManager.checksEnabled = true;
		Fixtures.Script script = new Fixtures.Script("0.5 a, 0.5 b", "0.5 c, 0.5 d");
		generate(manager, script);
		// With no events asked, each generation starts a cluster of its own: {a, b} and {c, d}.
		generate(manager, script);
		assertEquals(2, manager.getClusters().size());

		// No script line is left, so no leaf is expanded; the merged cluster holds the 2 × 2 = 4
		// combined leaves.
		generate(manager, script, "a", "c");

		Cluster cluster = only();
		assertEquals(events("a", "b", "c", "d"), cluster.getEvents());
		assertEquals(4, cluster.getLeaves().size());
		new ConsistencyChecker().checkAll();
	}

	@Test
	public void sharedEventsAreConfirmedAndTheirFactsKept() {
		LHypothesesManager.checksEnabled = true;
		Fixtures.Script script = new Fixtures.Script("1.0 a !f", "0.5 b, 0.5 c");
		// The single alternative has probability 1.0, so a holds in every leaf and is confirmed
		// and dropped from the index, while f stays as a fact of the cluster.
		generate(manager, script);

		assertEquals(Arrays.asList(n("a")), watcher.confirmed);
		assertEquals(Arrays.asList(n("f")), watcher.addedFacts);
		assertEquals(Collections.singleton(n("f")), only().getFacts());
		assertTrue(only().getEvents().isEmpty());
		assertTrue(!manager.getGroupsByEvent().containsKey(n("a")));

		// The fact's own cluster is found by the fact; the fact stays certain, so it is moved
		// out again.
		Set<Fact> facts = SetFactory.<Fact>newSet();
		facts.add(n("f"));
		manager.generateHypotheses(script, events(), facts);
		assertEquals(facts, script.askedFacts.get(1));
		assertEquals(SetFactory.copySet(Arrays.asList(events(), events("b", "c"))), clusterEvents());
	}

	@Test
	public void clusterWhoseConstraintsNoLongerShareGroupsIsSplit() {
		LHypothesesManager.checksEnabled = true;
		Fixtures.Script script = new Fixtures.Script("0.8 a, 0.2 b", "0.5 c, 0.5 d", "", "1.0 g", "1.0 e", "1.0 f");
		generate(manager, script);
		generate(manager, script, "a");
		// Set only now, so the first two generations run with the manager's default NullPruner.
		manager.setPruner(new BestKPruner(2));

		// g is pruned, which leaves a shared and cuts the link that b held between e and f and
		// the rest.
		generate(manager, script, "b");

		// Before pruning the leaves are a-c 0.4, a-d 0.4 and b 0.2, since each 1.0 alternative
		// keeps its parent's probability; keeping two drops b, so only a remains and is confirmed.
		assertEquals(Arrays.asList(n("a")), watcher.confirmed);
		assertEquals(SetFactory.copySet(Arrays.asList(events("c", "d"), events("e", "f"))), clusterEvents());
		// The best leaf of each of the two clusters holds 0.5, so the product is 0.25.
		assertEquals(0.25, manager.getBestHypothesis().getProbability(), 1e-9);
	}
}
