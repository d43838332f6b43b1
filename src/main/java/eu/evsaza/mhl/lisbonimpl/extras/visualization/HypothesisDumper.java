/*
 * Renders clusters as indented plain text for inspection. For each cluster it gives the
 * event-group tree, the leaves with each fact mapped to an event-group header, and the
 * constraints. An indent of n means n pairs of spaces, and each nesting step adds 2, so four
 * spaces. Hashes print in base 36; a hashCode of 100 prints as "2s".
 */
package eu.evsaza.mhl.lisbonimpl.extras.visualization;

import eu.evsaza.mhl.Event;
import eu.evsaza.mhl.Fact;
import eu.evsaza.mhl.lisbonimpl.Cluster;
import eu.evsaza.mhl.lisbonimpl.Constraint;
import eu.evsaza.mhl.lisbonimpl.EventGroup;
import eu.evsaza.mhl.lisbonimpl.Leaf;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class HypothesisDumper {

	private static final Logger logger = Logger.getLogger(HypothesisDumper.class);
	private static String lineSeparator = System.getProperty("line.separator");

	public String formatClusters(Set<Cluster> clusters) {

		String s = "";

		for (Cluster c : clusters) {
			s += "[Cluster " + c + "]" + lineSeparator;
			s += "  TREE:" + lineSeparator;
			// Level 4 puts eight spaces before the root group; its children get twelve.
			s += formatEventGroup(c.getRoot(), 4);
			s += "  LEAFS:" + lineSeparator;

			for (Leaf leaf : c.getLeaves()) {
				s += "    " + leaf + lineSeparator;
				for (Map.Entry<Fact, EventGroup> es : leaf.getFacts().entrySet()) {
					s += "      <fact toString=\"" + es.getKey().toString() + "\">=>"
							+ formatEventGroupHeader(es.getValue()) + lineSeparator;
				}
			}
			s += "  CONSTRAINTS:" + lineSeparator;
			for (Constraint con : c.getConstraints()) {
				s += formatConstraint(con, 4);
			}
			// The two extra separators leave blank lines between clusters.
			s += lineSeparator + lineSeparator;
		}
		return s;
	}

	public String formatEventGroup(EventGroup g, final int n) {

		String s = "";

		for (int k = 0; k < n; ++k) {
			s += "  ";
		}
		// The group line ends with "\n", while the other lines in this method use the platform
		// separator.
		s += g + "\n";
		s += formatEvents(g.getEvents(), n + 2);
		for (EventGroup g2 : g.getChildren()) {
			s += formatEventGroup(g2, n + 2);
		}
		return s;
	}

	public String formatEvents(Collection<Event> events, final int n) {

		String s = "";

		for (Event e : events) {
			// formatEvent already ends with a separator, so each event is followed by a blank
			// line.
			s += formatEvent(e, n) + lineSeparator;
		}
		return s;
	}

	public String formatEvent(Event e, final int n) {

		String s = "";

		for (int k = 0; k < n; ++k) {
			s += "  ";
		}
		return s + "<event toString=\"" + e.toString() + "\" hash="
				+ Integer.toString(e.hashCode(), Character.MAX_RADIX) + ";>" + lineSeparator;
	}

	public String formatConstraint(Constraint c, final int n) {

		String s = "";

		for (int k = 0; k < n; ++k) {
			s += "  ";
		}
		s += "<Constraint hash=" + Integer.toString(c.hashCode(), Character.MAX_RADIX) + ">"
				+ lineSeparator;

		// Two passes: first a header line for every group, then the events of every group, all at
		// n + 2.
		for (EventGroup g : c.getEventGroups()) {
			for (int k = 0; k < n + 2; ++k) {
				s += "  ";
			}
			s += formatEventGroupHeader(g) + lineSeparator;
		}
		for (EventGroup g : c.getEventGroups()) {
			for (Event e : g.getEvents()) {
				for (int k = 0; k < n + 2; ++k) {
					s += "  ";
				}
				s += "<event toString=" + e + ">" + lineSeparator;
			}
		}
		return s;
	}

	public String formatEventGroupHeader(EventGroup g) {

		return "<eventGroup hash=" + Integer.toString(g.hashCode(), Character.MAX_RADIX) + ">";
	}
}
