/*
 * Carries one alternative from a generator to LHypothesesManager, which multiplies its probability
 * into the parent leaf's, puts its events in a new group and maps its facts to that group.
 */
package eu.evsaza.mhl.lisbonimpl.generator;

import eu.evsaza.mhl.Event;
import eu.evsaza.mhl.Fact;
import eu.evsaza.mhl.generator.GeneratedHypothesis;

import java.util.Set;

import org.apache.log4j.Logger;

/**
 * One alternative: its probability, the events it holds and its own facts.
 */
public class LGeneratedHypothesis implements GeneratedHypothesis {
	private static final Logger log = Logger.getLogger(LGeneratedHypothesis.class);

	private double probability;
	private Set<Event> events;
	private Set<Fact> facts;

	public LGeneratedHypothesis(double probability, Set<Event> events, Set<Fact> facts) {
		this.probability = probability;
		this.events = events;
		this.facts = facts;
	}

	public double getProbability() {
		return probability;
	}

	/**
	 * LGeneratedHypotheses.normalize rescales the probability through this setter, for example 0.2
	 * to 0.25.
	 */
	public void setProbability(double probability) {
		this.probability = probability;
	}

	public Set<Event> getEvents() {
		return events;
	}

	public Set<Fact> getFacts() {
		return facts;
	}
}
