/*
 * Leaf ends a branch of the EventGroup tree. It holds a probability and maps each fact to the
 * EventGroup it depends on. Branch events and groups are gathered by following parent links from
 * its group up to the root. copyLeaf is called by EventGroup.copySubtree and translates references
 * through that method's map of original to copied groups.
 */
package eu.evsaza.mhl.lisbonimpl;

import eu.evsaza.mhl.Event;
import eu.evsaza.mhl.Fact;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class Leaf implements Cloneable {
	private static final Logger log = Logger.getLogger(Leaf.class);
	
	private EventGroup group;
	private Cluster cluster;
	private double probability;

	/**
	 * Created through MapFactory, so facts keep insertion order.
	 */
	private Map<Fact, EventGroup> facts;

	public Leaf(Cluster cluster, EventGroup group) {
		this.group = group;
		this.cluster = cluster;
		facts = MapFactory.newMap();
		probability = 0;
	}

	public double getProbability() {
		return probability;
	}

	public void setProbability(double p) {
		this.probability = p;
	}
	
	public EventGroup getGroup() {
		return group;
	}

	public void setGroup(EventGroup group) {
		this.group = group;
	}

	public Cluster getCluster() {
		return cluster;
	}

	public void setCluster(Cluster cluster) {
		this.cluster = cluster;
	}

	public void setFacts(Map<Fact, EventGroup> facts) {
		this.facts = facts;
	}

	public Map<Fact, EventGroup> getFacts() {
		return facts;
	}

	public Set<Event> getEvents() {
		Set<Event> result = SetFactory.newSet();
		for (EventGroup gr = getGroup(); gr != null; gr = gr.getParent()) {
			result.addAll(gr.getEvents());
		}
		return result;
	}

	public Map<Event, Double> getEventProbabilities() {
		Map<Event, Double> result = new LinkedHashMap<Event, Double>();
		// Walks from leaf level to root. If an event appears in a group and in an ancestor, put
		// keeps the ancestor's probability: for example 0.3 at the leaf group and 0.5 at the root
		// leave 0.5.
		for (EventGroup gr = getGroup(); gr != null; gr = gr.getParent()) {
			for (Event ev : gr.getEvents())
				result.put(ev, gr.getProbability());
		}
		return result;
	}
	public Set<EventGroup> getEventGroups() {
		Set<EventGroup> result = SetFactory.newSet();
		for (EventGroup gr = getGroup(); gr != null; gr = gr.getParent()) {
			result.add(gr);
		}
		return result;		
	}

	
	public Leaf copyLeaf(Map<EventGroup, EventGroup> referenceConsistency, Map<Fact,Set<Leaf>> gl_leavesByFact) {
		try {
			// super.clone is shallow, so facts is replaced below to stop the copy sharing the
			// original map.
			Leaf copy = (Leaf)super.clone();
			copy.facts = MapFactory.newMap();
			for (Fact f : facts.keySet()) {
				// A group not yet copied has no entry in referenceConsistency, so it maps to null.
				copy.facts.put(f, referenceConsistency.get(facts.get(f)));
				// Registers the copy in the global index. A fact missing from the index throws
				// NullPointerException.
				gl_leavesByFact.get(f).add(copy);
			}
			copy.group = referenceConsistency.get(group);
			copy.cluster = cluster;
			copy.probability = probability;
			return copy;
		} catch (CloneNotSupportedException ex) {
			// This cannot happen
			log.fatal(ex);
			ex.printStackTrace(System.err);
			return null;
		}

	}

	@Override
	public String toString() {
		String result="";
		result+="<Leaf "+probability+" probability; "+facts.size()+" facts";
		result+="; hash: "+Integer.toString(hashCode(),36);
		result+="; points to "+group;
		result+=">";
		return result;
	}

}
