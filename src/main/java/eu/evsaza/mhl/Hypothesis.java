package eu.evsaza.mhl;

import java.util.Map;

/**
 * A hypothesis: events and facts, each with its probability, and the probability of the whole.
 */
public interface Hypothesis {

	public Map<Event, Double> getEvents();

	public Map<Fact, Double> getFacts();

	public double getProbability();
}
