package eu.evsaza.mhl;

import eu.evsaza.mhl.generator.HypothesesGenerator;
import eu.evsaza.mhl.pruner.Pruner;

import java.util.Set;

/**
 * Keeps the hypotheses and grows them, one generation per call of generateHypotheses.
 */
public interface HypothesesManager {

	public void register(Watcher watcher);

	public void setPruner(Pruner pruner);

	/**
	 * Expands the hypotheses that hold the given events or facts with the generator's
	 * alternatives.
	 */
	public void generateHypotheses(HypothesesGenerator generator, Set<Event> events, Set<Fact> facts);

	public Hypothesis getBestHypothesis();
}
