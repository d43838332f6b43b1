/*
 * Exposes this implementation through MHLService by returning one shared Factory, built once in a
 * static initializer. The factory creates LHypothesesManager instances, generated hypothesis
 * objects and pruners. Its pruner factory maps the requested kinds onto NullPruner, BestKPruner,
 * TailPruner for the tree-depth case, and CompositePruner.
 */
package eu.evsaza.mhl.lisbonimpl;

import eu.evsaza.mhl.Event;
import eu.evsaza.mhl.Fact;
import eu.evsaza.mhl.Factory;
import eu.evsaza.mhl.HypothesesManager;
import eu.evsaza.mhl.MHLService;
import eu.evsaza.mhl.generator.GeneratedHypotheses;
import eu.evsaza.mhl.generator.GeneratedHypothesis;
import eu.evsaza.mhl.lisbonimpl.generator.LGeneratedHypotheses;
import eu.evsaza.mhl.lisbonimpl.generator.LGeneratedHypothesis;
import eu.evsaza.mhl.lisbonimpl.pruner.BestKPruner;
import eu.evsaza.mhl.lisbonimpl.pruner.CompositePruner;
import eu.evsaza.mhl.lisbonimpl.pruner.LPruner;
import eu.evsaza.mhl.lisbonimpl.pruner.NullPruner;
import eu.evsaza.mhl.lisbonimpl.pruner.TailPruner;
import eu.evsaza.mhl.pruner.Pruner;
import eu.evsaza.mhl.pruner.PrunerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class LisbonMHLImpl implements MHLService {

	private static final Logger logger = Logger.getLogger(LisbonMHLImpl.class);

	private static Factory factory;

	static {

		factory = new Factory() {

			public HypothesesManager newHypothesesManager() {
				return new LHypothesesManager();
			}

			public GeneratedHypotheses newGeneratedHypotheses(
					Collection<GeneratedHypothesis> hs) {
				LGeneratedHypotheses g = new LGeneratedHypotheses();
				// The raw cast passes the generic collection to addHypotheses without any
				// compile-time check on its elements.
				g.addHypotheses((Collection) hs);
				return g;
			}

			public GeneratedHypothesis newGeneratedHypothesis(
					double probability, Set<Event> events, Set<Fact> facts) {
				return new LGeneratedHypothesis(probability, events, facts);
			}

			public PrunerFactory getPrunerFactory() {
				return new PrunerFactory() {

					public Pruner newNullPruner() {
						return new NullPruner();
					}

					public Pruner newBestKPruner(int k) {
						return new BestKPruner(k);
					}

					public Pruner newTreeDepthPruner(int maxDepth) {
						return new TailPruner(maxDepth);
					}

					public Pruner newCompositePruner(List<Pruner> pruners) {
						// Unlike the array overload, this list is handed over through a raw cast,
						// with no cast on each element here.
						return new CompositePruner((List) pruners);
					}

					// Each element is cast to LPruner, so a pruner of any other class makes this
					// throw ClassCastException.
					public Pruner newCompositePruner(Pruner[] pruners) {
						List<LPruner> ps = new ArrayList<LPruner>();

						for (Pruner p : pruners) {
							ps.add((LPruner) p);
						}

						return new CompositePruner(ps);
					}
				};
			}
		};
	}

	public Factory getFactory() {
		return factory;
	}
}
