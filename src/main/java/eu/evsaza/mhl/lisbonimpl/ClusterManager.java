/*
 * Owns the set of live clusters and the shared indexes from events to groups and from facts to
 * leaves, and changes clusters as wholes. It creates single-leaf clusters, merges the clusters
 * touched by some events and facts into one product cluster, splits a cluster into independent
 * ones along its constraints, and confirms the events on the top chain of a tree. Every operation
 * edits the indexes together with the trees. Merging checks consistency afterwards and, on an
 * assertion failure, prints the cluster and exits the process.
 */
package eu.evsaza.mhl.lisbonimpl;

import eu.evsaza.mhl.Event;
import eu.evsaza.mhl.Fact;
import eu.evsaza.mhl.Watcher;
import eu.evsaza.mhl.lisbonimpl.pruner.LPruner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class ClusterManager {
	private static final Logger logger = Logger.getLogger(ClusterManager.class);

	private final Set<Cluster> clusters;
	private final ArrayList<Watcher> watchers;
	private final Map<Fact, Set<Leaf>> leavesByFact;
	private final Map<Event, Set<EventGroup>> groupsByEvent;

	private LPruner pruner;

	/**
	 * These maps and this watcher list are handed to every cluster created here, so all clusters
	 * share them.
	 */
	public ClusterManager(Set<Cluster> clusters, ArrayList<Watcher> watchers, Map<Fact, Set<Leaf>> leavesByFact,
			Map<Event, Set<EventGroup>> groupsByEvent, LPruner pruner) {
		this.clusters = clusters;
		this.watchers = watchers;
		this.leavesByFact = leavesByFact;
		this.groupsByEvent = groupsByEvent;
		this.pruner = pruner;
	}

	/**
	 * The new cluster has a single root group with one empty leaf at probability 1.0 and a
	 * constraint over the root, and it is already registered in clusters.
	 */
	public Cluster createCluster() {
		EventGroup root = new EventGroup(null, null, null);
		Leaf defaultLeaf = new Leaf(null, root);
		root.setLeaf(defaultLeaf);
		defaultLeaf.setProbability(1.0);
		Cluster c = new Cluster(root, defaultLeaf, watchers, leavesByFact, groupsByEvent);
		defaultLeaf.setCluster(c);
		root.setCluster(c);
		Constraint constraint = new Constraint();
		constraint.getEventGroups().add(root);
		c.getConstraints().add(constraint);
		clusters.add(c);
		return c;
	}

	/**
	 * With onlyRelated, only clusters owning a group with one of the events, or a leaf with one of
	 * the facts, are merged; otherwise all clusters are. If none match, a new empty cluster is
	 * created. On return, the caller's events and facts sets are trimmed in place to those the
	 * merged cluster holds.
	 */
	public Cluster mergeClustersFor(Set<Event> events, Set<Fact> facts, boolean onlyRelated) {
		Set<Cluster> toMerge;

		if (onlyRelated) {
			toMerge = SetFactory.newSet();
			for (Event event : events) {
				Set<EventGroup> groups = groupsByEvent.get(event);
				if (groups != null) {
					for (EventGroup group : groups) {
						toMerge.add(group.getCluster());
					}
				}
			}
			for (Fact fact : facts) {
				Set<Leaf> leaves = leavesByFact.get(fact);
				if (leaves != null) {
					for (Leaf leaf : leaves) {
						toMerge.add(leaf.getCluster());
					}
				}
			}
		} else {
			toMerge = SetFactory.copySet(clusters);
		}
		clusters.removeAll(toMerge);

		logger.info("Merging " + toMerge.size() + " clusters.");

		Cluster merged = mergeClusters(toMerge);
		clusters.add(merged);

		{
			try {
				ConsistencyChecker cc = new ConsistencyChecker();
				cc.checkAll();
			} catch (AssertionError e) {
				System.out.println("Result:");
				Set<Cluster> s = SetFactory.newSet();
				s.add(merged);
				System.out.println(ClusterDumper.dumpClusters(s));
				System.out.println("ups...");
				e.printStackTrace();
				System.exit(1);
			}
		}

		events.retainAll(merged.getEvents());
		facts.retainAll(merged.getFacts());

		return merged;
	}

	/**
	 * Merges the clusters pairwise: a copy of the second cluster is grafted under each leaf of the first one.
	 * 
	 * @param toMerge
	 */
	private Cluster mergeClusters(Set<Cluster> toMerge) {
		if (toMerge.isEmpty()) {
			return createCluster();
		}
		// Each round folds the second cluster from the iteration into the first and removes it
		// from toMerge; the last one left is returned. Example: leaves 0.4 and 0.6 merged with
		// leaves 0.5 and 0.5 give four leaves at 0.2, 0.2, 0.3 and 0.3 before pruning.
		while (toMerge.size() > 1) {
			Iterator<Cluster> iter = toMerge.iterator();
			Cluster cluster1 = iter.next();
			Cluster cluster2 = iter.next();

			ArrayList<Cluster> clusters2 = new ArrayList<Cluster>();
			ArrayList<Leaf> leaves = new ArrayList<Leaf>();

			// A fresh copy of cluster2 is scaled by this leaf's probability and hung under the
			// leaf's group, which then stops holding a leaf. The old leaf's facts are copied onto
			// every grafted leaf, and the index entries move with them.
			for (Leaf leafOf1 : cluster1.getLeaves()) {
				Cluster temp2 = cluster2.copy();
				clusters2.add(temp2);

				scaleLeaves(temp2, leafOf1.getProbability());

				leafOf1.getGroup().getChildren().add(temp2.getRoot());
				leafOf1.getGroup().setLeaf(null);
				for (Fact fact : leafOf1.getFacts().keySet()) {
					assert (leavesByFact.get(fact).contains(leafOf1));
					leavesByFact.get(fact).remove(leafOf1);
				}
				temp2.getRoot().setParent(leafOf1.getGroup());

				for (Leaf leafOf2 : temp2.getLeaves()) {
					leaves.add(leafOf2);
					leafOf2.getFacts().putAll(leafOf1.getFacts());
					// this will add all leafs of the second trees in the leavesByFact ocurrences of the first trees' leafs facts
					for (Fact fact : leafOf1.getFacts().keySet()) {
						leavesByFact.get(fact).add(leafOf2);
					}
					leafOf2.setCluster(cluster1);
				}

				for (EventGroup n : temp2.getGroups()) {
					n.setCluster(cluster1);
				}

				cluster1.getConstraints().addAll(temp2.getConstraints());
			}

			// The original cluster2 is discarded, so its own leaves and groups are taken out of
			// the indexes.
			for (Leaf leafOf2 : cluster2.getLeaves()) {
				for (Fact fact : leafOf2.getFacts().keySet()) {
					leavesByFact.get(fact).remove(leafOf2);
				}
			}

			for (EventGroup n : cluster2.getGroups()) {
				for (Event evt : n.getEvents()) {
					groupsByEvent.get(evt).remove(n);
				}
			}

			cluster1.getLeaves().clear();
			cluster1.getLeaves().addAll(leaves);
			toMerge.remove(cluster2);

			linkConstraints(cluster1, clusters2);

			{

				try {
					new ConsistencyChecker().checkEqualEventConstraints(cluster1);
				} catch (AssertionError e) {
					System.out.println("Result:");
					Set<Cluster> s = SetFactory.newSet();
					s.add(cluster1);
					System.out.println(ClusterDumper.dumpClusters(s));
					System.out.println("ups...");
					e.printStackTrace();
					System.exit(1);
				}
			}

			// Pruning runs after every pairwise merge, before the next cluster is folded in.
			pruner.prune(cluster1);

			{

				try {
					new ConsistencyChecker().checkEqualEventConstraints(cluster1);
				} catch (AssertionError e) {
					System.out.println("Result:");
					Set<Cluster> s = SetFactory.newSet();
					s.add(cluster1);
					System.out.println(ClusterDumper.dumpClusters(s));
					System.out.println("ups...");
					e.printStackTrace();
					System.exit(1);
				}
			}
		}
		return toMerge.iterator().next();
	}

	/**
	 * Each copy of cluster2 lists its constraints in the same order, so the t-th constraints
	 * describe the same relation. For each t, a new constraint over the groups of all t-th
	 * constraints ties together the copies hung under different cluster1 leaves. With a single
	 * copy, nothing is added.
	 */
	private void linkConstraints(Cluster cluster1, ArrayList<Cluster> clusters2) {
		assert (clusters2.size() >= 1);

		if (clusters2.size() > 1) {
			for (int t = 0; t < clusters2.get(0).getConstraints().size(); t++) {
				Constraint c1 = new Constraint();
				for (Cluster cluster2 : clusters2) {
					Constraint c2 = cluster2.getConstraints().get(t);
					c1.getEventGroups().addAll(c2.getEventGroups());
				}
				cluster1.getConstraints().add(c1);
			}
		}
	}

	/**
	 * Example: leaves 0.5 and 0.5 scaled by 0.4 become 0.2 each, and the root sums to 0.4.
	 */
	private void scaleLeaves(Cluster cluster, double coefficient) {
		for (Leaf leaf : cluster.getLeaves()) {
			leaf.setProbability(leaf.getProbability() * coefficient);
		}
		cluster.recomputeProbabilities();
	}

	/**
	 * Splits the cluster into independent clusters, one for each group of constraints that share event groups.
	 * 
	 * @param cluster
	 */
	void splitCluster(Cluster cluster) {
		int eventsBefore = 0;
		int factsBefore = 0;
		boolean checkCompleteness = false;
		// The assignment runs only when assertions are enabled, so the completeness counts are
		// taken only then.
		assert (checkCompleteness = true);
		if (checkCompleteness) {
			eventsBefore = cluster.getEvents().size();
			factsBefore = cluster.getFacts().size();
		}

		Map<Constraint, Set<Constraint>> constraintReplacements = MapFactory.newMap();
		Set<Constraint> constraints = SetFactory.newSet();

		// constraints will start as disjunct...
		for (Constraint constraint : cluster.getConstraints()) {
			Constraint copy = constraint.copy();
			constraints.add(copy);
			constraintReplacements.put(copy, SetFactory.newSet());
			// each copy remembers the original constraints it stands for
			constraintReplacements.get(copy).add(constraint);
		}

		// and then, one by one they will be merged...
		boolean merged = true;
		// Merges any two working constraints that share a group, then restarts both loops because
		// the set changed, until no pair shares a group. Example: A{g1,g2}, B{g2,g3} and C{g4} end
		// as two constraints, one standing for A and B and one for C. Each keeps the set of
		// originals it replaces.
		while (merged) {
			merged = false;
			for (Constraint c1 : constraints) {
				for (Constraint c2 : constraints) {

					if (c1.equals(c2)) {
						continue;
					}
					// c1 and c2 will be merged if they contain at least one common event group...
					Set<EventGroup> intersection = SetFactory.copySet(c1.getEventGroups());
					intersection.retainAll(c2.getEventGroups());
					if (!intersection.isEmpty()) {
						merged = true;
						Constraint newConstraint = c1.merge(c2);
						constraints.remove(c1);
						constraints.remove(c2);
						constraints.add(newConstraint);
						constraintReplacements.put(newConstraint, SetFactory.newSet());
						constraintReplacements.get(newConstraint).addAll(constraintReplacements.get(c1));
						constraintReplacements.get(newConstraint).addAll(constraintReplacements.get(c2));
						constraintReplacements.remove(c1);
						constraintReplacements.remove(c2);
						break;
					}
				}
				if (merged) {
					break;
				}
			}
		}

		if (constraints.size() > 1) {
			logger.info("Spliting cluster in " + constraints.size() + " new clusters");
		}

		// Each component becomes a copyRestricted clone holding only its original constraints; a
		// clone without events or facts is not registered. Afterwards the source cluster's index
		// entries are removed and the cluster leaves the set.
		if (constraints.size() > 1) {
			for (Constraint c : constraints) {
				Cluster split = cluster.copyRestricted(constraintReplacements.get(c));
				if (split.getEvents().isEmpty() && split.getFacts().isEmpty()) {
					logger.warn("A cluster with no events nor facts - assuming hypothesis generation without events or facts being made!");
					if (LHypothesesManager.verbose) System.err.println("A cluster with no events nor facts - assuming hypothesis generation without events or facts being made!");
				} else {
					clusters.add(split);
					split.recomputeProbabilities();

				}
			}
			{
				for (EventGroup group : cluster.getGroups()) {
					for (Event event : group.getEvents()) {
						groupsByEvent.get(event).remove(group);
					}
				}
				for (Leaf leaf : cluster.getLeaves()) {
					for (Fact f : leaf.getFacts().keySet()) {
						leavesByFact.get(f).remove(leaf);
					}
				}
				clusters.remove(cluster);
				new ConsistencyChecker().checkAll();
			}
		}

		cluster.recomputeProbabilities();
		{
			if (checkCompleteness) {
				assert (eventsBefore == cluster.getEvents().size());
				assert (factsBefore == cluster.getFacts().size());
			}
		}
	}

	/**
	 * Settles the chain that runs from the root down while each group has exactly one child. Each
	 * fact tied to a chain group moves into its own new single-leaf cluster, and the chain's
	 * events are cleared from the groups and index and reported to watchers. The tree is then
	 * re-rooted at the first group with zero or several children. Returns true when nothing is
	 * left and the cluster was dropped; a lone group with one leaf, no events and one fact is left
	 * as it is and gives false.
	 */
	public boolean confirmEvents(Cluster cluster) {
		if (cluster.getGroups().size() == 1 && cluster.getLeaves().size() == 1 && cluster.getEvents().isEmpty()
				&& cluster.getFacts().size() == 1) {
			return false;
		}

		// collect path
		ArrayList<EventGroup> path = new ArrayList<EventGroup>();
		{
			// Example: root→A→{B,C} gives the path [root, A].
			EventGroup n = cluster.getRoot();
			while (true) {
				path.add(n);
				if (n.getChildren().size() == 1) {
					n = n.getChildren().iterator().next();
				} else {
					break;
				}
			}
		}

		// move facts
		{
			Set<Leaf> leaves = cluster.getLeaves();
			Set<Fact> facts = SetFactory.newSet();
			for (EventGroup group : path) {
				for (Leaf leaf : leaves) {
					for (Fact fact : SetFactory.copySet(leaf.getFacts().keySet())) {
						if (leaf.getFacts().get(fact).equals(group)) {
							facts.add(fact);
							leaf.getFacts().remove(fact);
							leavesByFact.get(fact).remove(leaf);
						}
					}
				}
			}
			for (Fact fact : facts) {
				Cluster newCluster = createCluster();

				newCluster.getLeaves().iterator().next().getFacts().put(fact, newCluster.getRoot());
				// The fact's index set still exists because the removal above empties sets without
				// deleting keys.
				leavesByFact.get(fact).add(newCluster.getLeaves().iterator().next());

				newCluster.normalize();
				newCluster.recomputeProbabilities();
			}
		}

		{
			Set<Event> removedEvents = SetFactory.newSet();
			for (EventGroup group : path) {
				removedEvents.addAll(group.getEvents());
				for (Event event : group.getEvents()) {
					groupsByEvent.get(event).remove(group);
					if (groupsByEvent.get(event).isEmpty()) {
						groupsByEvent.remove(event);
					}
				}
				group.getEvents().clear();
			}
			boolean detached;
			if (cluster.getEvents().isEmpty() && cluster.getFacts().isEmpty()) {
				detached = true;
				clusters.remove(cluster);
			} else {
				detached = false;
				for (EventGroup group : path) {
					for (Constraint constraint : SetFactory.copySet(cluster.getConstraints())) {
						constraint.getEventGroups().remove(group);
						if (constraint.getEventGroups().isEmpty()) {
							cluster.getConstraints().remove(constraint);
						}
					}
				}

				EventGroup n = cluster.getRoot();
				while (true) {
					if (n.getChildren().size() == 1) {
						n = n.getChildren().iterator().next();
					} else {
						break;
					}
				}
				cluster.setRoot(n);
				n.setParent(null);
				cluster.recomputeProbabilities();
			}
			// Every event of the chain is reported, even one still held by groups elsewhere.
			for (Watcher w : watchers) {
				w.confirmedEvents(removedEvents);
			}
			return detached;
		}
	}

	public void setPruner(LPruner p) {
		pruner = p;
	}

	public LPruner getPruner() {
		return pruner;
	}

}
