/*
 * Declares what a caller gets from an implementation: a HypothesesManager that runs generations,
 * the GeneratedHypotheses and GeneratedHypothesis values a generator returns, and a PrunerFactory
 * whose pruners go to the manager's setPruner.
 */
package eu.evsaza.mhl;

import eu.evsaza.mhl.generator.GeneratedHypotheses;
import eu.evsaza.mhl.generator.GeneratedHypothesis;
import eu.evsaza.mhl.pruner.PrunerFactory;

import java.util.Collection;
import java.util.Set;

/**
 * Creates the implementation's managers, generated hypotheses and pruners.
 */
public interface Factory {

	public HypothesesManager newHypothesesManager();

	public GeneratedHypotheses newGeneratedHypotheses(Collection<GeneratedHypothesis> hs);

	public GeneratedHypothesis newGeneratedHypothesis(double probability, Set<Event> events, Set<Fact> facts);

	public PrunerFactory getPrunerFactory();
}
