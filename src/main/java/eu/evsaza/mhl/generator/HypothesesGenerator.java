package eu.evsaza.mhl.generator;

import eu.evsaza.mhl.Event;
import eu.evsaza.mhl.Fact;

import java.util.Set;

/**
 * Written by the caller: gives the alternatives that follow from a hypothesis's events and facts.
 */
public interface HypothesesGenerator {

	public GeneratedHypotheses generate(Set<Event> events, Set<Fact> facts);
}
