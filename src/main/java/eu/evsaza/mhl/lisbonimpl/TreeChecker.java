/*
 * Walks a cluster's tree with JUnit assertions to check that parent links, cluster
 * back-references, leaf placement and constraint contents agree, throwing AssertionError at the
 * first mismatch. verify drives a recursive depth-first walk that gathers the groups and leaves it
 * reaches. It then compares the gathered leaves with the cluster's leaf set in both directions and
 * checks that every constraint names only reached groups.
 */
package eu.evsaza.mhl.lisbonimpl;

import eu.evsaza.mhl.Event;
import eu.evsaza.mhl.Fact;

import java.util.HashSet;

import org.apache.log4j.Logger;
import org.junit.Assert;

public class TreeChecker {
	private static final Logger logger = Logger.getLogger(TreeChecker.class);

	LHypothesesManager hypothesesManager;

	public TreeChecker(LHypothesesManager manager) {
		hypothesesManager = manager;
	}

	public void doNothing() {
	}

	public void verify(Cluster cluster) {
		HashSet<Event> clusterEvents = new HashSet<Event>();
		HashSet<EventGroup> clusterGroups = new HashSet<EventGroup>();
		HashSet<Fact> clusterFacts = new HashSet<Fact>();
		HashSet<Leaf> treeLeaves = new HashSet<Leaf>();

		verifyGroup(cluster, cluster.getRoot(), null, clusterEvents, clusterFacts, clusterGroups, treeLeaves);

		Assert.assertTrue("Inconsistent leaf information", treeLeaves.containsAll(cluster.getLeaves()));
		Assert.assertTrue("Inconsistent leaf information", cluster.getLeaves().containsAll(treeLeaves));
		verifyLeaves(cluster, treeLeaves);

		// Each constraint is copied before the reached groups are subtracted, so the cluster's own
		// constraint is left unchanged; anything left over is a group outside the tree.
		for (Constraint constraint : cluster.getConstraints()) {
			constraint = constraint.copy();
			constraint.getEventGroups().removeAll(clusterGroups);
			if (!constraint.getEventGroups().isEmpty()) {
				Assert.assertTrue("A constraint contains events (" + constraint.getEventGroups().size()
						+ ") that are not in the cluster (ex.: " + constraint.getEventGroups().iterator().next() + ")",
						constraint.getEventGroups().isEmpty());
			}
		}
	}

	private void verifyLeaves(Cluster cluster, HashSet<Leaf> treeLeaves) {
		HashSet<Leaf> leaves = new HashSet<Leaf>(treeLeaves);
		Assert.assertTrue("There are leafs in the cluster that are not in the tree", leaves.containsAll(cluster.getLeaves()));
		leaves.removeAll(cluster.getLeaves());
		Assert.assertTrue("There are leafs in the tree that are not in the cluster", leaves.isEmpty());
	}

	/**
	 * A group without children must hold a leaf that points back to it and to this cluster, and
	 * each leaf may be met only once; a group with children must hold no leaf. A fact's group is
	 * checked against groups reached so far. In this depth-first order, that means the leaf's own
	 * group, its ancestors and groups in earlier branches.
	 */
	private void verifyGroup(Cluster cluster, EventGroup group, EventGroup parent, HashSet<Event> clusterEvents,
			HashSet<Fact> clusterFacts, HashSet<EventGroup> clusterGroups, HashSet<Leaf> treeLeafs) {

		Assert.assertTrue("A event group has the wrong parent", group.getParent() == parent);

		Assert.assertTrue("EventGroup cluster is incorrect", group.getCluster() == cluster);

		for (Event event : group.getEvents()) {
			clusterEvents.add(event);
		}

		clusterGroups.add(group);

		if (group.getChildren().isEmpty()) {
			Assert.assertTrue("A event group doesn't has childreen, and doesn't have a leaf", group.getLeaf() != null);
			Assert.assertTrue("The last node and the leaf of a event group don't match", group.getLeaf().getGroup() == group);
			Assert.assertTrue("Repeated leaf in tree", treeLeafs.add(group.getLeaf()));
			Assert.assertTrue("Wrong cluster in leaf", group.getLeaf().getCluster() == cluster);
			for (Fact fact : group.getLeaf().getFacts().keySet()) {
				Assert.assertTrue("A fact depends on a unknown event group", clusterGroups.contains(group.getLeaf().getFacts()
						.get(fact)));
			}
		} else {
			Assert.assertTrue("A has childreen, and has a leaf", group.getLeaf() == null);

			for (EventGroup child : group.getChildren()) {
				verifyGroup(cluster, child, group, clusterEvents, clusterFacts, clusterGroups, treeLeafs);
			}
		}
	}
}
