package eu.evsaza.mhl.lisbonimpl;

import eu.evsaza.mhl.Event;
import eu.evsaza.mhl.Fact;
import eu.evsaza.mhl.HypothesesManager;
import eu.evsaza.mhl.Hypothesis;
import eu.evsaza.mhl.Watcher;
import eu.evsaza.mhl.generator.HypothesesGenerator;
import eu.evsaza.mhl.lisbonimpl.generator.LGeneratedHypotheses;
import eu.evsaza.mhl.lisbonimpl.generator.LGeneratedHypothesis;
import eu.evsaza.mhl.lisbonimpl.pruner.LPruner;
import eu.evsaza.mhl.lisbonimpl.pruner.NullPruner;
import eu.evsaza.mhl.pruner.Pruner;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Owns the clusters, the watchers and both indexes, and hands them to one ClusterManager. Each
 * call of generateHypotheses is one generation.
 */
public class LHypothesesManager implements HypothesesManager {
	private static final Logger logger = Logger.getLogger(LHypothesesManager.class);

	/** Also prints the cluster manager's warnings to standard error. */
	public static boolean verbose = false;
	/** Turns the ConsistencyChecker's checks on. */
	public static boolean checksEnabled = false;

	private final Set<Cluster> clusters;
	private final ArrayList<Watcher> watchers;
	private final Map<Fact, Set<Leaf>> leavesByFact;
	private final Map<Event, Set<EventGroup>> groupsByEvent;
	private final ClusterManager clusterManager;

	public LHypothesesManager() {
		clusters = SetFactory.newSet();
		watchers = new ArrayList<Watcher>();
		leavesByFact = MapFactory.newMap();
		groupsByEvent = MapFactory.newMap();
		// A new manager starts with NullPruner, so its generations prune nothing until setPruner
		// is called.
		clusterManager = new ClusterManager(clusters, watchers, leavesByFact, groupsByEvent, new NullPruner());
		ConsistencyChecker.setManager(this);
	}

	/**
	 * The live set, not a copy, so tests and HypothesesVisualizer see later generations.
	 */
	public Set<Cluster> getClusters() {
		return clusters;
	}

	public Map<Event, Set<EventGroup>> getGroupsByEvent() {
		return groupsByEvent;
	}

	public Map<Fact, Set<Leaf>> getLeavesByFact() {
		return leavesByFact;
	}

	public void register(Watcher watcher) {
		watchers.add(watcher);
	}

	public void setPruner(Pruner pruner) {
		// Only pruners of this implementation fit; any other Pruner throws ClassCastException
		// here.
		clusterManager.setPruner((LPruner) pruner);
	}

	/**
	 * Merges the clusters that hold the events or facts, and gives every leaf of the result a
	 * child group for each alternative that the generator returns for the leaf's own events and
	 * facts among those asked for. One new constraint holds the new groups and the groups of those
	 * events and facts. The caller's sets are not changed.
	 */
	public void generateHypotheses(HypothesesGenerator generator, Set<Event> events, Set<Fact> facts) {
		events = SetFactory.copySet(events);
		facts = SetFactory.copySet(facts);
		Cluster cluster = clusterManager.mergeClustersFor(events, facts, true);

		Constraint constraint = new Constraint();
		for (Event event : events) {
			// addAll throws on a null set, so every asked event must be indexed once the clusters
			// are merged; the same holds for facts below.
			constraint.getEventGroups().addAll(groupsByEvent.get(event));
		}
		for (Fact fact : facts) {
			for (Leaf leaf : leavesByFact.get(fact)) {
				// The group that the fact depends on in this leaf, not the leaf itself.
				constraint.getEventGroups().add(leaf.getFacts().get(fact));
			}
		}

		Set<Event> newEvents = SetFactory.newSet();
		Set<Fact> newFacts = SetFactory.newSet();
		// Iterates a copy, because the loop removes leaves and adds children to the cluster; the
		// new children are not expanded in this generation.
		for (Leaf leaf : SetFactory.copySet(cluster.getLeaves())) {
			Set<Event> leafEvents = leaf.getEvents();
			leafEvents.retainAll(events);
			Set<Fact> leafFacts = SetFactory.copySet(leaf.getFacts().keySet());
			leafFacts.retainAll(facts);
			LGeneratedHypotheses generated = (LGeneratedHypotheses) generator.generate(leafEvents, leafFacts);
			if (generated.getHypotheses().isEmpty()) {
				continue;
			}
			EventGroup parent = leaf.getGroup();
			// The old leaf is unhooked everywhere before its children are made, so its group
			// becomes an inner node.
			parent.setLeaf(null);
			cluster.getLeaves().remove(leaf);
			for (Fact fact : leaf.getFacts().keySet()) {
				leavesByFact.get(fact).remove(leaf);
			}
			for (LGeneratedHypothesis h : generated.getHypotheses()) {
				EventGroup group = new EventGroup(parent, null, cluster);
				parent.getChildren().add(group);
				Leaf child = new Leaf(cluster, group);
				group.setLeaf(child);
				// For example a leaf of 0.5 and an alternative of 0.6 give a child of 0.3.
				child.setProbability(leaf.getProbability() * h.getProbability());
				// The child inherits its parent's facts; a fact that the alternative also names is
				// moved to the new group.
				child.setFacts(MapFactory.copyMap(leaf.getFacts()));
				for (Fact fact : h.getFacts()) {
					child.getFacts().put(fact, group);
				}
				for (Fact fact : child.getFacts().keySet()) {
					index(leavesByFact, fact, child, newFacts);
				}
				for (Event event : h.getEvents()) {
					group.getEvents().add(event);
					index(groupsByEvent, event, group, newEvents);
				}
				cluster.getLeaves().add(child);
				constraint.getEventGroups().add(group);
			}
		}
		// A generation that touched no groups and made no children stores no constraint.
		if (!constraint.getEventGroups().isEmpty()) {
			cluster.getConstraints().add(constraint);
		}
		// Called once per generation, even when nothing was new.
		for (Watcher watcher : watchers) {
			watcher.newEvents(newEvents);
			watcher.newFacts(newFacts);
		}

		cluster.normalize();
		clusterManager.getPruner().prune(cluster);
		// Confirmation follows pruning, so events left shared by every leaf after pruning are
		// confirmed in this generation; a split is tried only when confirmEvents returns false.
		if (!clusterManager.confirmEvents(cluster)) {
			clusterManager.splitCluster(cluster);
		}

		// The best hypothesis spans every cluster, not only the one just grown.
		Hypothesis best = getBestHypothesis();
		for (Watcher watcher : watchers) {
			watcher.bestHypothesis(best);
		}
	}

	/**
	 * Adds the value under the key; a key that the index did not hold goes into added too.
	 */
	private static <K, V> void index(Map<K, Set<V>> index, K key, V value, Set<K> added) {
		// Only a key seen for the first time counts as added.
		if (!index.containsKey(key)) {
			index.put(key, SetFactory.<V>newSet());
			added.add(key);
		}
		index.get(key).add(value);
	}

	/**
	 * The most probable leaf of each cluster: its events with their groups' probabilities, its
	 * facts with the probabilities of the groups they depend on, and the product of the leaves'
	 * probabilities.
	 */
	public Hypothesis getBestHypothesis() {
		// With no clusters this gives empty maps and probability 1.0.
		Map<Event, Double> events = MapFactory.newMap();
		Map<Fact, Double> facts = MapFactory.newMap();
		double probability = 1.0;
		for (Cluster cluster : clusters) {
			Leaf leaf = cluster.getMostProbableLeaf();
			// Clusters hold disjoint events, so putAll overwrites nothing in practice.
			events.putAll(leaf.getEventProbabilities());
			for (Map.Entry<Fact, EventGroup> entry : leaf.getFacts().entrySet()) {
				facts.put(entry.getKey(), entry.getValue().getProbability());
			}
			// Clusters are combined by product: best leaves of 0.5 and 0.6 give 0.3.
			probability *= leaf.getProbability();
		}
		return new LHypothesis(events, facts, probability);
	}
}
