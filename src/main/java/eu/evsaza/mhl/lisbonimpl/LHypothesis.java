/*
 * Carries a finished answer for callers: each event and each fact with a probability, plus one
 * probability for the whole.
 */
package eu.evsaza.mhl.lisbonimpl;

import eu.evsaza.mhl.Event;
import eu.evsaza.mhl.Fact;
import eu.evsaza.mhl.Hypothesis;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * A hypothesis built by LHypothesesManager.getBestHypothesis; the maps are held, not copied.
 */
public class LHypothesis implements Hypothesis {
	private static final Logger log = Logger.getLogger(LHypothesis.class);

	private Map<Event, Double> events;
	private Map<Fact, Double> facts;
	private double probability;

	public LHypothesis(Map<Event, Double> events, Map<Fact, Double> facts, double probability) {
		this.events = events;
		this.facts = facts;
		this.probability = probability;
	}

	public Map<Event, Double> getEvents() {
		return events;
	}

	/**
	 * Events are the only part that can be replaced after construction.
	 */
	public void setEvents(Map<Event, Double> events) {
		this.events = events;
	}

	public Map<Fact, Double> getFacts() {
		return facts;
	}

	/**
	 * For getBestHypothesis with no clusters this stays at 1.0 and both maps are empty.
	 */
	public double getProbability() {
		return probability;
	}
}
