package eu.evsaza.mhl.lisbonimpl;

import eu.evsaza.mhl.Event;
import eu.evsaza.mhl.Fact;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.apache.log4j.Logger;

/**
 * Tree node holding events that share the same probability.
 */
public class EventGroup implements Cloneable {
	private static final Logger log = Logger
			.getLogger(Leaf.class);

	private EventGroup parent;

	private Leaf leaf;

	private Collection<EventGroup> children;

	private Collection<Event> events;

	private double probability;

	private Cluster cluster;

	/**
	 * parent is null for a root; leaf is null for a group that will get children.
	 */
	public EventGroup(EventGroup parent, Leaf leaf, Cluster cluster) {
		this.cluster = cluster;
		this.parent = parent;
		this.leaf = leaf;
		children = new ArrayList<EventGroup>();
		events = new ArrayList<Event>();
		probability = 0;
	}

	/** Returns the EventGroup's children. Each group may have one or 
	 * more children. A group with no children has a Leaf. 
	 * @return empty list if the EventGroup has no children.*/
	public Collection<EventGroup> getChildren() {
		return children;
	}

	public void setChildren(Collection<EventGroup> children) {
		this.children = children;
	}

	public double getProbability() {
		return probability;
	}

	public void setProbability(double p) {
		this.probability = p;
	}

	public EventGroup getParent() {
		return parent;
	}

	public void setParent(EventGroup parent) {
		this.parent = parent;
	}

	/** Returns the collection of events present in this node (not even
	 * the ones of its parent) */
	public Collection<Event> getEvents() {
		return events;
	}

	public Leaf getLeaf() {
		return leaf;
	}

	/**
	 * A leaf may be set only while there are no children; null is always accepted.
	 */
	public void setLeaf(Leaf leaf) {
		if (leaf != null) {
			if (!children.isEmpty()) {
				throw new RuntimeException(
						"EventGroup has childreen and a leaf.");
			}
		}
		this.leaf = leaf;
	}

	public Cluster getCluster() {
		return cluster;
	}

	public void setCluster(Cluster cluster) {
		this.cluster = cluster;
	}

	/** Obtains the leaf nodes in the tree with this 
	 * group as a root. */
	public Set<Leaf> collectLeafs() {
		// An explicit stack keeps deep trees off the call stack. A group with a leaf is collected
		// and its children are not visited.
		Stack<EventGroup> remainingNodes = new Stack<EventGroup>();
		Set<Leaf> leafs = SetFactory.newSet();
		remainingNodes.push(this);
		while (!remainingNodes.isEmpty()) {
			EventGroup group = remainingNodes.pop();
			if (group.getLeaf() != null) {
				leafs.add(group.getLeaf());
			} else {
				for (Iterator<EventGroup> i = group.getChildren().iterator(); i.hasNext();) {
					remainingNodes.push(i.next());
				}
			}
		}
		return leafs;
	}

	/**
	 * Recursively copies this tree and changes the references on the
	 * supplied constraints to the copied nodes. Also copies the leafs.
	 */
	public EventGroup copySubtree(Collection<Constraint> cc, Map<EventGroup, EventGroup> referenceConsistency,
			Map<Event,Set<EventGroup>> gl_groupsByEvent, Map<Fact,Set<Leaf>> gl_leavesByFact) {
 		try {
			EventGroup copy = (EventGroup)super.clone();
			// Registered before the children are copied so leaf copies below can resolve this
			// group.
			referenceConsistency.put(this, copy);
			for (Constraint c : cc) {
				if (c.getEventGroups().contains(this)) {
					// Remove the old and add
					c.getEventGroups().remove(this);
					c.getEventGroups().add(copy);
				}
			}
			// The clone shares every field, so links are rebuilt; the caller's loop sets parent,
			// and the root copy keeps null.
			copy.parent = null;
			copy.children = new ArrayList<EventGroup>();
			copy.events = new ArrayList<Event>();
			copy.probability = this.probability;
			for (EventGroup gr : children) {
				EventGroup childCopy = gr.copySubtree(cc, referenceConsistency,gl_groupsByEvent, gl_leavesByFact);
				childCopy.parent = copy;
				copy.children.add(childCopy);
			}
			for (Event e : events) {
				copy.events.add(e);
			}
			if (leaf != null) {
				// Only the last level has a leaf to copy.
				assert children.isEmpty();
				Leaf aLeaf = leaf.copyLeaf(referenceConsistency, gl_leavesByFact);
				copy.leaf = aLeaf;
				aLeaf.setGroup(copy);
			}
			// Adds the copy to the global index. An event that is not already a key logs fatal,
			// and the next line then throws NullPointerException.
			for (Event event : copy.getEvents()) {
				if (gl_groupsByEvent.get(event)==null) {
					log.fatal("Please check that the Event class "+event.getClass().getCanonicalName()+
													   " correctly implements the equals() and hashCode() methods!");
				}
				gl_groupsByEvent.get(event).add(copy);
			}
			
			return copy;
		} catch (CloneNotSupportedException ex) {
			// This cannot happen
			log.fatal(ex);
			ex.printStackTrace();
			return null;
		}
	}

	@Override
	public String toString() {
		String result="";
		result+="<EventGroup "+events.size()+" events";
		result+="; probability = "+probability;
		// Hash in base 36, e.g. 255 gives "73".
		result+=" hash: "+Integer.toString(hashCode(),36);
		result+=">";
		return result;
	}

}
