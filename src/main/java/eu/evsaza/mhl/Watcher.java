package eu.evsaza.mhl;

import java.util.Collection;

/**
 * Told by a HypothesesManager of the events and facts it adds, removes and confirms, and of the
 * best hypothesis after each generation.
 */
public interface Watcher {

	public void newFact(Fact fact);

	public void newFacts(Collection<Fact> facts);

	public void removedFact(Fact fact);

	public void removedFacts(Collection<Fact> facts);

	public void newEvent(Event event);

	public void newEvents(Collection<Event> events);

	public void removedEvent(Event event);

	public void removedEvents(Collection<Event> events);

	public void confirmedEvent(Event event);

	public void confirmedEvents(Collection<Event> events);

	public void bestHypothesis(Hypothesis hypothesis);
}
