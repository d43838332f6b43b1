/*
 * Tracks the events that are still in doubt: an event reported new is added, and both removal and
 * confirmation take it out; facts and best hypotheses are ignored.
 */
package eu.evsaza.mhl.lisbonimpl.test;

import eu.evsaza.mhl.Event;
import eu.evsaza.mhl.Fact;
import eu.evsaza.mhl.Hypothesis;
import eu.evsaza.mhl.Watcher;
import eu.evsaza.mhl.lisbonimpl.SetFactory;

import java.util.Collection;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Keeps the events that the manager reported new and has not yet removed or confirmed.
 */
public class DefaultWatcher implements Watcher {
	private static final Logger log = Logger.getLogger(DefaultWatcher.class);

	/**
	 * A Set, so an event reported new twice is held once, and removing an event it does not hold
	 * does nothing.
	 */
	private final Set<Event> events = SetFactory.newSet();

	/**
	 * Returns the live set, so it changes as the manager reports.
	 */
	public Set<Event> getEvents() {
		return events;
	}

	public void newEvent(Event event) {
		events.add(event);
	}

	public void newEvents(Collection<Event> events) {
		this.events.addAll(events);
	}

	public void removedEvent(Event event) {
		events.remove(event);
	}

	public void removedEvents(Collection<Event> events) {
		this.events.removeAll(events);
	}

	public void confirmedEvent(Event event) {
		events.remove(event);
	}

	public void confirmedEvents(Collection<Event> events) {
		this.events.removeAll(events);
	}

	public void newFact(Fact fact) {
	}

	public void newFacts(Collection<Fact> facts) {
	}

	public void removedFact(Fact fact) {
	}

	public void removedFacts(Collection<Fact> facts) {
	}

	public void bestHypothesis(Hypothesis hypothesis) {
	}
}
