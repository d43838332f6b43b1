/*
 * Holds one tree of event groups whose leaf groups each carry a Leaf with a probability, plus
 * constraints that list related groups. It keeps the shared fact-to-leaf and event-to-group
 * indexes and the watchers in step when leaves are removed. Leaf values are the source:
 * recomputeProbabilities zeroes every group, then adds each leaf's value to its group and all its
 * ancestors, so a group holds the sum of the leaves below it. copy and copyRestricted build a new
 * tree and constraint list, but the shallow clone keeps the same index maps and watcher list.
 */
package eu.evsaza.mhl.lisbonimpl;

import eu.evsaza.mhl.Event;
import eu.evsaza.mhl.Fact;
import eu.evsaza.mhl.Watcher;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.apache.log4j.Logger;

/**
 * 
 * A cluster is composed of a tree of event groups, a set of constraints relating event groups and a set of leafs, where leafs
 * are a subset of event groups, preserving the relations between the leafs and their event group specified in the constraints.
 * 
 */
public class Cluster implements Cloneable {
	private static final Logger logger = Logger.getLogger(Leaf.class);
	/**
	 * isNormalized accepts a leaf total strictly between these bounds, so small rounding drift
	 * after rescaling still passes.
	 */
	private static final double MIN_TOTAL = 0.99;
	private static final double MAX_TOTAL = 1.01;

	private final ArrayList<Watcher> watchers;

	/**
	 * The same map objects are passed to every cluster the manager creates, so edits made here
	 * change the indexes seen by all clusters.
	 */
	private final Map<Fact, Set<Leaf>> leavesByFact;
	private final Map<Event, Set<EventGroup>> groupsByEvent;

	private EventGroup root;
	private Set<Leaf> leaves;
	private List<Constraint> constraints;

	/**
	 * The constructor does not link the leaf to the root or set cluster back-references; the
	 * caller does that, as createCluster does.
	 */
	public Cluster(EventGroup root, Leaf firstLeaf, ArrayList<Watcher> watchers, Map<Fact, Set<Leaf>> leavesByFact,
			Map<Event, Set<EventGroup>> groupsByEvent) {
		this.leavesByFact = leavesByFact;
		this.groupsByEvent = groupsByEvent;
		this.watchers = watchers;

		this.root = root;
		root.setProbability(1.0);
		this.leaves = SetFactory.newSet();
		leaves.add(firstLeaf);
		firstLeaf.setProbability(1.0);
		constraints = new LinkedList<Constraint>();
	}

	public Set<Leaf> getLeaves() {
		return leaves;
	}

	public List<Constraint> getConstraints() {
		return constraints;
	}

	public EventGroup getRoot() {
		return root;
	}

	public void setRoot(EventGroup root) {
		this.root = root;
	}

	public boolean isNormalized() {
		double total = 0.0;
		for (Leaf leaf : leaves) {
			total += leaf.getProbability();
		}
		if (total > MIN_TOTAL && total < MAX_TOTAL)
			return true;
		else
			return false;
	}

	private void clearGroupProbabilities() {
		Stack<EventGroup> stack = new Stack<EventGroup>();
		stack.push(root);
		while (!stack.empty()) {
			EventGroup group = stack.pop();
			group.setProbability(0.0);
			for (EventGroup subGroup : group.getChildren()) {
				stack.push(subGroup);
			}
		}
	}

	/**
	 * Removes the leaf, its facts and its group's events from the indexes, and tells watchers
	 * about any fact or event no longer held anywhere. It then climbs the parents, stripping each
	 * node with at most one child until it finds one with several children, where the branch is
	 * cut off. Another leaf must exist elsewhere so the climb stops, and probabilities are not
	 * renormalized here.
	 */
	public void removeLeaf(Leaf leaf) {
		assert (leaves.size() > 1);
		assert (leaves.contains(leaf));

		leaves.remove(leaf);

		ArrayList<Fact> toRemove = new ArrayList<Fact>();
		for (Fact f : leaf.getFacts().keySet()) {
			leavesByFact.get(f).remove(leaf);
			if (leavesByFact.get(f).isEmpty()) {
				for (Watcher watcher : watchers) {
					watcher.removedFact(f);
				}
				toRemove.add(f);
			}
		}
		for (Fact f : toRemove) {
			leavesByFact.remove(f);
		}

		EventGroup lastNode = leaf.getGroup();

		// remove from constraints
		for (Constraint c : SetFactory.copySet(constraints)) {
			c.getEventGroups().remove(lastNode);
			if (c.getEventGroups().isEmpty()) {
				constraints.remove(c);
			}
		}

		// remove from the tree

		ArrayList<Event> toRemove2 = new ArrayList<Event>();
		for (Event event : lastNode.getEvents()) {
			groupsByEvent.get(event).remove(lastNode);
			if (groupsByEvent.get(event).isEmpty()) {
				for (Watcher watcher : watchers) {
					watcher.removedEvent(event);
				}
				toRemove2.add(event);
			}
		}
		for (Event event : toRemove2) {
			groupsByEvent.remove(event);
		}

		// move up a path, removing nodes while there is only one child
		EventGroup node = lastNode.getParent();
		// Example: the path is root→A→B→leaf group C, and A also has child D. B has one child, so
		// it is stripped and becomes lastNode; A has two, so B is removed from A's children and
		// the climb stops.
		while (true) {
			if (node.getChildren().size() <= 1) {
				// if only with one child, then it is a node of the removed path
				ArrayList<Event> toRemove3 = new ArrayList<Event>();
				for (Event event : node.getEvents()) {
					groupsByEvent.get(event).remove(node);
					if (groupsByEvent.get(event).isEmpty()) {
						for (Watcher watcher : watchers) {
							watcher.removedEvent(event);
						}
						toRemove3.add(event);
					}
				}
				for (Event event : toRemove3) {
					groupsByEvent.remove(event);
				}
				// then, remove the references to it in the constraints
				for (Constraint c : SetFactory.copySet(constraints)) {
					c.getEventGroups().remove(node);
					if (c.getEventGroups().isEmpty()) {
						constraints.remove(c);
					}
				}

				// there is nothing else left in this branch... remove it
				lastNode = node;
				node = node.getParent();
			} else {
				// else, simple stop, because we found a node with more than one child, that will stop the removal
				node.getChildren().remove(lastNode);
				break;
			}
		}
	}

	public void removeLeavesOf(EventGroup group) {
		for (Leaf leaf : group.collectLeafs()) {
			removeLeaf(leaf);
		}
	}

	/**
	 * Example: two sibling leaves at 0.3 and 0.7 give their parent 1.0 and the root 1.0.
	 */
	public void recomputeProbabilities() {
		clearGroupProbabilities();
		// inferior-bottom probability propagation
		for (Leaf leaf : leaves) {
			EventGroup node = leaf.getGroup();
			while (node != null) {
				node.setProbability(node.getProbability() + leaf.getProbability());
				node = node.getParent();
			}
		}
	}

	/**
	 * Example: leaves at 0.2 and 0.6 total 0.8, so the factor is 1.25 and they become 0.25 and
	 * 0.75.
	 */
	public void normalize() {

		double total = 0.0;
		for (Leaf leaf : leaves) {
			total += leaf.getProbability();
		}
		double factor = 1.0 / total;
		for (Leaf leaf : leaves) {
			leaf.setProbability(leaf.getProbability() * factor);
		}

		recomputeProbabilities();
	}

	public Cluster copy() {
		try {
			Cluster ret = (Cluster) super.clone();
			ret.constraints = new LinkedList<Constraint>();
			for (Constraint c : constraints) {
				ret.constraints.add(c.copy());
			}
			ret.root = root.copySubtree(ret.constraints, MapFactory.newMap(), groupsByEvent, leavesByFact);
			ArrayList<Leaf> leaves = ret.collectLeaves(ret.getRoot());
			for (Leaf leaf : leaves) {
				leaf.setCluster(ret);
			}
			ret.leaves = SetFactory.copySet(leaves);
			for (EventGroup group : ret.getGroups()) {
				group.setCluster(ret);
			}
			return ret;
		} catch (CloneNotSupportedException e) {
			logger.fatal(e);
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Works like copy but keeps only copies of the given constraints. Afterwards each group of the
	 * copy not named by a kept constraint loses its events and its groupsByEvent entries. Each
	 * leaf fact tied to such a group is dropped from the leaf and from leavesByFact.
	 */
	public Cluster copyRestricted(Set<Constraint> restrictTo) {
		try {
			Cluster ret = (Cluster) super.clone();
			ret.constraints = new LinkedList<Constraint>();
			for (Constraint c : restrictTo) {
				ret.constraints.add(c.copy());
			}
			ret.root = root.copySubtree(ret.constraints, MapFactory.newMap(), groupsByEvent, leavesByFact);
			ArrayList<Leaf> leaves = ret.collectLeaves(ret.getRoot());
			for (Leaf leaf : leaves) {
				leaf.setCluster(ret);
			}
			ret.leaves = SetFactory.copySet(leaves);
			for (EventGroup group : ret.getGroups()) {
				group.setCluster(ret);
			}

			Set<EventGroup> groups = SetFactory.newSet();
			for (Constraint c : ret.getConstraints()) {
				groups.addAll(c.getEventGroups());
			}
			for (EventGroup group : ret.getGroups()) {
				if (!groups.contains(group)) {
					for (Event evt : group.getEvents()) {
						groupsByEvent.get(evt).remove(group);
					}
					group.getEvents().clear();
				}
			}

			for (Leaf leaf : ret.getLeaves()) {
				for (Fact f : SetFactory.copySet(leaf.getFacts().keySet())) {
					if (!groups.contains(leaf.getFacts().get(f))) {
						leaf.getFacts().remove(f);
						leavesByFact.get(f).remove(leaf);
					}
				}
			}

			return ret;
		} catch (CloneNotSupportedException e) {
			logger.fatal(e);
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A group holding a leaf is terminal, so its children are not visited.
	 */
	public ArrayList<Leaf> collectLeaves(EventGroup group) {
		ArrayList<Leaf> ret = new ArrayList<Leaf>();
		if (group.getLeaf() != null) {
			ret.add(group.getLeaf());
		} else {
			for (EventGroup subGroup : group.getChildren()) {
				ret.addAll(collectLeaves(subGroup));
			}

		}
		return ret;
	}

	public Set<Event> getEvents() {
		Set<Event> ret = SetFactory.newSet();
		for (Leaf leaf : leaves) {
			ret.addAll(leaf.getEvents());
		}
		return ret;
	}

	public Set<Fact> getFacts() {
		Set<Fact> ret = SetFactory.newSet();
		for (Leaf leaf : leaves) {
			ret.addAll(leaf.getFacts().keySet());
		}
		return ret;
	}

	public Set<EventGroup> getGroups() {
		return collectGroups(root);
	}

	private Set<EventGroup> collectGroups(EventGroup group) {
		Set<EventGroup> ret = SetFactory.newSet();
		for (EventGroup subGroup : group.getChildren()) {
			ret.addAll(collectGroups(subGroup));
		}
		ret.add(group);
		return ret;
	}

	/**
	 * An empty leaf set makes the first next() throw; on ties the leaf met first in iteration
	 * order wins.
	 */
	public Leaf getMostProbableLeaf() {
		Leaf best = leaves.iterator().next();
		for (Leaf l : leaves) {
			if (l.getProbability() > best.getProbability()) {
				best = l;
			}
		}
		return best;
	}

	public String toString() {
		return "<Cluster hash: " + Integer.toString(hashCode(), 36) + "; " + leaves.size()
				+ " leafs" + ">";
	}

	/**
	 * Delegates to copy so that clone gives the deep copy; copy itself uses super.clone, so there
	 * is no recursion.
	 */
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}
}
