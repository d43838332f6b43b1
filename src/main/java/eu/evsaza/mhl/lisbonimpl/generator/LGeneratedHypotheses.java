package eu.evsaza.mhl.lisbonimpl.generator;

import eu.evsaza.mhl.generator.GeneratedHypotheses;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The alternatives that a generator gives for one hypothesis, in the order they were added.
 */
public class LGeneratedHypotheses implements GeneratedHypotheses {
	private static final Logger log = Logger.getLogger(LGeneratedHypotheses.class);

	private final List<LGeneratedHypothesis> hypotheses = new ArrayList<LGeneratedHypothesis>();

	public void add(LGeneratedHypothesis h) {
		hypotheses.add(h);
	}

	public void addHypotheses(Collection<LGeneratedHypothesis> hs) {
		hypotheses.addAll(hs);
	}

	/**
	 * The live list; the manager reads it directly.
	 */
	public List<LGeneratedHypothesis> getHypotheses() {
		return hypotheses;
	}

	/**
	 * Scales the probabilities so that they sum to 1; for example 0.2 and 0.6 become 0.25 and
	 * 0.75.
	 */
	public void normalize() {
		// An empty list is left unchanged; a zero total gives NaN.
		double total = 0.0;
		for (LGeneratedHypothesis h : hypotheses) {
			total += h.getProbability();
		}
		for (LGeneratedHypothesis h : hypotheses) {
			// For example 0.2 and 0.6 sum to 0.8 and become 0.25 and 0.75.
			h.setProbability(h.getProbability() / total);
		}
	}
}
