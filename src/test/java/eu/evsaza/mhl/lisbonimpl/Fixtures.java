package eu.evsaza.mhl.lisbonimpl;

import eu.evsaza.mhl.Event;
import eu.evsaza.mhl.Fact;
import eu.evsaza.mhl.Factory;
import eu.evsaza.mhl.HypothesesManager;
import eu.evsaza.mhl.Hypothesis;
import eu.evsaza.mhl.Watcher;
import eu.evsaza.mhl.generator.GeneratedHypotheses;
import eu.evsaza.mhl.generator.GeneratedHypothesis;
import eu.evsaza.mhl.generator.HypothesesGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Test helpers: named events and facts, a scripted generator that builds through the factory,
 * and a watcher that records what it is told.
 */
public class Fixtures {

	/** An event and a fact at once, equal by name and ordered by name. */
	public static class Named implements Event, Fact, Comparable<Named> {
		private final String name;

		public Named(String name) {
			this.name = name;
		}

		public boolean equals(Object o) {
			return o instanceof Named && ((Named) o).name.equals(name);
		}

		public int hashCode() {
			return name.hashCode();
		}

		public int compareTo(Named o) {
			return name.compareTo(o.name);
		}

		public String toString() {
			return name;
		}
	}

	public static Named n(String name) {
		return new Named(name);
	}

	public static Set<Event> events(String... names) {
		Set<Event> events = SetFactory.newSet();
		for (String name : names) {
			events.add(n(name));
		}
		return events;
	}

	/** One generation on the named events and no facts. */
	public static void generate(HypothesesManager manager, Script script, String... names) {
		manager.generateHypotheses(script, events(names), SetFactory.<Fact>newSet());
	}

	/**
	 * Each call of generate takes the next line, e.g. "0.7 a !f, 0.3 b": one alternative per comma,
	 * its probability, its events and, after "!", its facts. An empty or missing line gives
	 * nothing. The events and facts of every call are kept in asked and askedFacts.
	 */
	public static class Script implements HypothesesGenerator {
		/**
		 * Alternatives are built through the factory so that the manager receives its own
		 * implementation's types.
		 */
		private final Factory factory = new LisbonMHLImpl().getFactory();
		private final LinkedList<String> lines;
		/**
		 * The sets are stored as passed, not copied.
		 */
		public final List<Set<Event>> asked = new ArrayList<Set<Event>>();
		public final List<Set<Fact>> askedFacts = new ArrayList<Set<Fact>>();

		/**
		 * Lines are used in call order across generations: a generation over several leaves uses
		 * one line per leaf.
		 */
		public Script(String... lines) {
			this.lines = new LinkedList<String>(Arrays.asList(lines));
		}

		public GeneratedHypotheses generate(Set<Event> events, Set<Fact> facts) {
			asked.add(events);
			askedFacts.add(facts);
			List<GeneratedHypothesis> hs = new ArrayList<GeneratedHypothesis>();
			// An exhausted script and an empty line both give an empty result, which leaves the
			// leaf unchanged.
			for (String alternative : (lines.isEmpty() ? "" : lines.removeFirst()).split(",")) {
				// Words are split on single spaces; the first must parse as a double or
				// parseDouble throws.
				String[] words = alternative.trim().split(" ");
				if (words[0].isEmpty()) {
					continue;
				}
				Set<Event> hEvents = SetFactory.newSet();
				Set<Fact> hFacts = SetFactory.newSet();
				for (String word : Arrays.asList(words).subList(1, words.length)) {
					if (word.startsWith("!")) {
						hFacts.add(n(word.substring(1)));
					} else {
						hEvents.add(n(word));
					}
				}
				hs.add(factory.newGeneratedHypothesis(Double.parseDouble(words[0]), hEvents, hFacts));
			}
			return factory.newGeneratedHypotheses(hs);
		}
	}

	/** Records the events it is told of, in order, and the last best hypothesis. */
	public static class Recorder implements Watcher {
		public final List<Event> added = new ArrayList<Event>();
		public final List<Event> removed = new ArrayList<Event>();
		public final List<Event> confirmed = new ArrayList<Event>();
		public final List<Fact> addedFacts = new ArrayList<Fact>();
		public Hypothesis best;

		public void newFact(Fact fact) {
			addedFacts.add(fact);
		}

		public void newFacts(Collection<Fact> facts) {
			addedFacts.addAll(facts);
		}

		public void removedFact(Fact fact) {
		}

		public void removedFacts(Collection<Fact> facts) {
		}

		public void newEvent(Event event) {
			added.add(event);
		}

		public void newEvents(Collection<Event> events) {
			added.addAll(events);
		}

		public void removedEvent(Event event) {
			removed.add(event);
		}

		public void removedEvents(Collection<Event> events) {
			removed.addAll(events);
		}

		public void confirmedEvent(Event event) {
			confirmed.add(event);
		}

		public void confirmedEvents(Collection<Event> events) {
			confirmed.addAll(events);
		}

		public void bestHypothesis(Hypothesis hypothesis) {
			best = hypothesis;
		}
	}
}
