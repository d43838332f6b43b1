/*
 * Asserts with JUnit Assert that the cluster structures of the static manager are consistent, so
 * any violation throws AssertionError. Every check returns at once when
 * LHypothesesManager.checksEnabled is false. checkAll runs checkCluster on each cluster, then
 * checks the manager's event-to-group and fact-to-leaf indexes in the reverse direction and that
 * no event lies in two clusters. checkCluster walks the group tree, compares its leaves with the
 * cluster's leaf list and checks constraint coverage. It then checks that equal but distinct event
 * objects share a constraint.
 */
package eu.evsaza.mhl.lisbonimpl;

import eu.evsaza.mhl.Event;
import eu.evsaza.mhl.Fact;

import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.junit.Assert;

/**
 * Performs some basic consistency checks on clusters.
 */
public class ConsistencyChecker {
	private static final Logger log = Logger.getLogger(ConsistencyChecker.class);
	/**
	 * Shared by all instances. checkAll dereferences it, so setManager must run before checkAll.
	 */
	private static LHypothesesManager manager;

	public static void setManager(LHypothesesManager manager) {
		ConsistencyChecker.manager = manager;
	}	
	public void checkAll() {
		if (!LHypothesesManager.checksEnabled)
			return;
		// checkCluster adds each cluster's contents to these sets.
		HashSet<Event> events = new HashSet<Event>();
		HashSet<EventGroup> groups = new HashSet<EventGroup>();
		HashSet<Fact> facts = new HashSet<Fact>();
		HashSet<Leaf> leaves = new HashSet<Leaf>();
		Map<Event,Set<EventGroup>> groupsByEvent = manager.getGroupsByEvent();
		Map<Fact,Set<Leaf>> leavesByFact = manager.getLeavesByFact();
		for (Cluster c : manager.getClusters()) {
			checkCluster(c, events, facts, groups, leaves, groupsByEvent, leavesByFact);
		}
		// checkGroupTree already checks group-to-index links; here every index entry must name a
		// group that really holds the event.
		for (Event e : groupsByEvent.keySet()) {
			for (EventGroup eg : groupsByEvent.get(e)) {
				Assert.assertTrue(
						"An Event is supposed to be in an EventGroup, but it's not",
						eg.getEvents().contains(e));
			}
		}
		// A leaf listed for a fact must belong to a cluster the manager still holds and must map
		// that fact.
		for (Fact f : leavesByFact.keySet()) {
			for (Leaf leaf : leavesByFact.get(f)) {
				Assert
						.assertTrue(
								"A fact's leaf belongs to a non-existing cluster",
								manager.getClusters().contains(
										leaf.getCluster()));
				Assert.assertTrue(
						"A Fact is supposed to be in a Leaf, but it's not", leaf
								.getFacts().keySet().contains(f));
			}
		}
		// Compares every ordered pair of distinct clusters, so n clusters cost n*(n-1) event-set
		// scans.
		for (Cluster c1 : manager.getClusters()) {
			Set<Event> clusterE1 = c1.getEvents();
			for (Cluster c2 : manager.getClusters()) {
				if (!c1.equals(c2)) {
					Set<Event> clusterE2 = c2.getEvents();
					for (Event e : clusterE1) {
						Assert.assertFalse("The same event is on two different clusters (Event: " + e + ")", clusterE2.contains(e));
					}
				}
			}
		}
	}
	public void checkCluster(Cluster cluster, HashSet<Event> events, HashSet<Fact> facts,
			HashSet<EventGroup> groups, HashSet<Leaf> leaves, Map<Event,Set<EventGroup>> groupsByEvent, Map<Fact,Set<Leaf>> leavesByFact) {
		if (!LHypothesesManager.checksEnabled)
			return;
		HashSet<Event> clusterEvents = new HashSet<Event>();
		HashSet<EventGroup> clusterGroups = new HashSet<EventGroup>();
		HashSet<Fact> clusterFacts = new HashSet<Fact>();
		HashSet<Leaf> clusterLeaves = new HashSet<Leaf>();
		// The root is passed a null parent, so its getParent() must be null.
		checkGroupTree(cluster, cluster.getRoot(), null, clusterEvents, clusterFacts, clusterGroups, clusterLeaves, groupsByEvent, leavesByFact);
		// Verify that the same leaves are in the "leaves" list and in the tree
		checkLeafs(cluster, clusterLeaves);
		// Checks that each constraint contains event-groups from this cluster only.
		for (Constraint constraint : cluster.getConstraints()) {
			// Works on a copy so removeAll does not strip groups from the live constraint.
			Constraint tempC = constraint.copy();
			tempC.getEventGroups().removeAll(clusterGroups);
			if (!tempC.getEventGroups().isEmpty())
				Assert.assertTrue("A constraint contains events (" + tempC.getEventGroups().size() + ") that are not in the cluster" +
						" (ex.: " + tempC.getEventGroups().iterator().next() + ")",
						tempC.getEventGroups().isEmpty());
		}
		// Checks that every constraint refers only to EventGroups of the tree
		for (Constraint constraint : cluster.getConstraints()) {
			for (EventGroup eg : constraint.getEventGroups()) {
				Assert.assertTrue("Constraint with unknown EventGroups", clusterGroups.contains(eg));
			}
		}
		Assert.assertFalse("A cluster has no constraints", cluster.getConstraints().isEmpty());
		// Checks that no event is forgotten in a constraint
		{
			// Groups left after removing every constraint's groups are covered by no constraint.
			// Such groups may exist only if they hold no events, and no fact may map to them.
			Set<EventGroup> forgottenGroups = cluster.getGroups();
			for (Constraint c : cluster.getConstraints()) {
				forgottenGroups.removeAll(c.getEventGroups());
			}
			for (EventGroup eg : forgottenGroups) {
				Assert.assertTrue("An event is not in a constraint", eg.getEvents().isEmpty());
			}
			// Checks that no fact depends on a forgotten EventGroup
			for (Leaf leaf : cluster.getLeaves()) {
				for (Map.Entry<Fact, EventGroup> entry : leaf.getFacts().entrySet()) {
					Assert.assertFalse("A fact's EventGroup is not in a constraint", forgottenGroups.contains(entry.getValue()));
				}
			}
		}
		// Check that there are no empty constraints
		for (Constraint constraint : cluster.getConstraints())
			Assert.assertTrue("A constraint has no EventGroups", !constraint.getEventGroups().isEmpty());
		// Unless the cluster has a single EventGroup, it must hold events or facts.
		Assert.assertTrue("A cluster has no events nor facts", (cluster.getGroups().size() == 1) || (!clusterEvents.isEmpty()) || (!clusterFacts.isEmpty()));
		// Adds this cluster's events, facts, groups and leaves to the totals.
		events.addAll(clusterEvents);
		facts.addAll(clusterFacts);
		groups.addAll(clusterGroups);
		leaves.addAll(clusterLeaves);
		checkEqualEventConstraints(cluster);
	}
	public void checkEqualEventConstraints(Cluster cluster) {
		if (!LHypothesesManager.checksEnabled)
			return;
		class GroupEntry {
			EventGroup group;
			Set<Constraint> constraints = new HashSet<Constraint>();
		}
		// Keys by reference, so two distinct event objects that are equal get separate entries. A
		// HashMap would merge them, and the pair check below would never fire.
		IdentityHashMap<Event,GroupEntry> entryByEvent = new IdentityHashMap<Event,GroupEntry>();
		for (Iterator<EventGroup> iter = cluster.getGroups().iterator(); iter.hasNext();) {
			EventGroup group = iter.next();
			GroupEntry entry = new GroupEntry();
			entry.group = group;
			for (Constraint c : cluster.getConstraints()) {
				if (c.getEventGroups().contains(group))
					entry.constraints.add(c);
			}
			for (Event e : group.getEvents()) {
				// If the same event object sits in two groups, the group visited later replaces
				// the earlier entry.
				entryByEvent.put(e, entry);
			}
		}
		for (Event e1 : entryByEvent.keySet()) {
			for (Event e2 : entryByEvent.keySet()) {
				// Only distinct objects that are equal count. For example, if A is in group G1 and
				// an equal A' is in G2, some constraint must contain both G1 and G2.
				if ((e1 != e2) && e1.equals(e2)) {
					// At least one constraint must contain both groups
					boolean foundCommonConstraint = false;
					for (Constraint c1 : entryByEvent.get(e1).constraints) {
						if (entryByEvent.get(e2).constraints.contains(c1)) {
							foundCommonConstraint = true;
							break;
						}
					}
					Assert.assertTrue("Equal events do not share a common"
							+ " constraint (event: " + e1 + ").",
							foundCommonConstraint);
				}
			}
		}
	}
	/**
	 * Two-way check: the tree's leaves and cluster.getLeaves() must be the same set.
	 */
	private void checkLeafs(Cluster cluster, HashSet<Leaf> leaves) {
		// ensure same tree leafs
		Set<Leaf> tl = new HashSet<Leaf>(leaves);
		Assert
				.assertTrue(
						"There are leafs in the cluster that are not in the tree",
						tl.containsAll(cluster.getLeaves()));
		tl.removeAll(cluster.getLeaves());
		Assert.assertTrue(
				"There are leafs in the tree that are not in the cluster", tl
						.isEmpty());
	}
	/**
	 * Depth-first walk that fills the given per-cluster sets with the events, facts, groups and
	 * leaves it visits.
	 */
	private void checkGroupTree(Cluster cluster, EventGroup group, 
			EventGroup parent, HashSet<Event> events, HashSet<Fact> facts,
			HashSet<EventGroup> groups, HashSet<Leaf> leaves, Map<Event,Set<EventGroup>> groupsByEvent, Map<Fact,Set<Leaf>> leavesByFact) {		
		Assert.assertTrue("An event group has the wrong parent", group
				.getParent() == parent);
		Assert.assertTrue("EventGroup cluster is incorrect", group.getCluster()==cluster);
		for (Event e : group.getEvents()) {
			events.add(e);
			// An event absent from groupsByEvent makes get return null, which throws
			// NullPointerException instead of an assertion failure.
			Assert.assertTrue("An event is not in eventsEventGroups",groupsByEvent.get(e).contains(group));
		}
		// Set.add returns false for a group already visited, which catches a node reached twice.
		Assert.assertTrue("Repeated event group in tree",groups.add(group));
		if (group.getChildren().isEmpty()) {
			Assert.assertTrue("A event group doesn't has childreen, and doesn't have a leaf",group.getLeaf()!=null);
			Assert.assertTrue("The last node and the leaf of a event group don't match",group.getLeaf().getGroup()==group);
			Assert.assertTrue("Repeated leaf in tree",leaves.add(group.getLeaf()));
			Assert.assertTrue("Wrong cluster in leaf",group.getLeaf().getCluster()==cluster);
			for (Fact f : group.getLeaf().getFacts().keySet()) {
				// groups holds only groups visited so far. So a fact's group must be this node, an
				// ancestor, or in a branch walked earlier.
				Assert.assertTrue("A fact depends on a unknown event group",groups.contains(group.getLeaf().getFacts().get(f)));
				facts.add(f);
				Assert.assertTrue("A fact is not in factsLeafs",leavesByFact.get(f).contains(group.getLeaf()));
			}
		} else {
			// Internal nodes must carry no leaf; only childless nodes have one.
			Assert.assertTrue("A has childreen, and has a leaf",group.getLeaf()==null);
			for (EventGroup child:group.getChildren()) {
				checkGroupTree(cluster, child, group, events, facts, groups, leaves, groupsByEvent, leavesByFact);
			}
		}
	}
	
}
