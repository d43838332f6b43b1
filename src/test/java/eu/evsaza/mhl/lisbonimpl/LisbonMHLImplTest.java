/*
 * Uses only the public interfaces to check that a manager from the factory, with a composite
 * pruner, keeps the two best alternatives.
 */
package eu.evsaza.mhl.lisbonimpl;

import static eu.evsaza.mhl.lisbonimpl.Fixtures.generate;
import static eu.evsaza.mhl.lisbonimpl.Fixtures.n;
import static org.junit.Assert.assertEquals;

import eu.evsaza.mhl.Factory;
import eu.evsaza.mhl.HypothesesManager;
import eu.evsaza.mhl.Hypothesis;
import eu.evsaza.mhl.pruner.Pruner;
import eu.evsaza.mhl.pruner.PrunerFactory;

import org.junit.Test;

public class LisbonMHLImplTest {

	@Test
	public void factoryManagerKeepsTheMostProbableAlternatives() {
		Factory factory = new LisbonMHLImpl().getFactory();
		HypothesesManager manager = factory.newHypothesesManager();
		PrunerFactory pruners = factory.getPrunerFactory();
		manager.setPruner(pruners.newCompositePruner(new Pruner[] { pruners.newNullPruner(),
				pruners.newBestKPruner(2), pruners.newTreeDepthPruner(5) }));
		Fixtures.Script script = new Fixtures.Script("0.7 a, 0.3 b", "0.8 c, 0.2 d", "1.0 e");

		generate(manager, script);
		generate(manager, script, "a");

		// a-c 0.56 and b-e 0.3 are kept, a-d 0.14 is pruned.
		Hypothesis best = manager.getBestHypothesis();
		assertEquals(Fixtures.events("a", "c"), best.getEvents().keySet());
		// The kept leaves 0.56 and 0.3 sum to 0.86, so normalizing divides by it; a and c hold the
		// same value because a-c is the only leaf left under each.
		assertEquals(0.56 / 0.86, best.getEvents().get(n("a")), 1e-9);
		assertEquals(0.56 / 0.86, best.getEvents().get(n("c")), 1e-9);
		assertEquals(0.56 / 0.86, best.getProbability(), 1e-9);
	}
}
