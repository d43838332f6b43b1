/*
 * Each test builds one visualization window and feeds it hypotheses by running a Fixtures.Script
 * through Fixtures.generate on the manager. It then reads back what the window shows by walking
 * its Swing component tree. The helpers all, find and rows turn that tree into lists, named
 * lookups and flat "x;y;" strings, so the assertions compare plain values. Every test disposes its
 * window at the end.
 */
package eu.evsaza.mhl.lisbonimpl.extras.visualization;

import static eu.evsaza.mhl.lisbonimpl.Fixtures.generate;
import static eu.evsaza.mhl.lisbonimpl.Fixtures.n;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import eu.evsaza.mhl.Event;
import eu.evsaza.mhl.Fact;
import eu.evsaza.mhl.lisbonimpl.Fixtures;
import eu.evsaza.mhl.lisbonimpl.LHypothesesManager;
import eu.evsaza.mhl.lisbonimpl.LHypothesis;
import eu.evsaza.mhl.lisbonimpl.Leaf;
import eu.evsaza.mhl.lisbonimpl.MapFactory;
import eu.evsaza.mhl.lisbonimpl.pruner.BestKPruner;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * Runs under a display (xvfb-run): each window is shown, checked and disposed.
 */
public class WindowsTest {

	/**
	 * JUnit makes a new instance for each test method, so every test starts from an empty manager.
	 */
	private final LHypothesesManager manager = new LHypothesesManager();

	/** The components of the type in the container, in the order they were added. */
	private static <T extends Component> List<T> all(Container in, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : in.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			// Every Swing component is a Container, so the walk reaches all descendants; a match
			// is added before its own children, giving a depth-first, pre-order list.
			if (c instanceof Container) {
				found.addAll(all((Container) c, type));
			}
		}
		return found;
	}

	/**
	 * Returns the first match, in the order all produces, whose name equals the given one, or null
	 * when none does.
	 */
	private static <T extends Component> T find(Container in, Class<T> type, String name) {
		for (T c : all(in, type)) {
			if (name.equals(c.getName())) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Each model element's toString followed by a semicolon: elements a and b give "a;b;", and an
	 * empty model adds nothing.
	 */
	private static String rows(JList list) {
		String rows = "";
		for (int i = 0; i < list.getModel().getSize(); i++) {
			rows += list.getModel().getElementAt(i) + ";";
		}
		return rows;
	}

	@Test
	public void clusterVisualizerShowsEveryClusterGroupAndLeaf() {
		ClusterVisualizer visualizer = new ClusterVisualizer(manager);
		visualizer.setVisible(true);

		// Two alternatives of probability 0.5 each, generated after the window is built and shown.
		generate(manager, new Fixtures.Script("0.5 a, 0.5 b"));

		// The cluster, its root, two groups and their two leaves.
		assertEquals(6, visualizer.forest.getVertexCount());
		visualizer.dispose();
	}

	@Test
	public void leafVisualizerShowsTheLeaf() {
		generate(manager, new Fixtures.Script("0.75 b a !f, 0.25 c"));
		Leaf leaf = manager.getClusters().iterator().next().getMostProbableLeaf();
		LeafVisualizer frame = new LeafVisualizer();

		frame.showLeaf(leaf);

		// The most probable leaf is the 0.75 alternative; its events come out as a then b although
		// the script lists b first, and its fact f fills the second list.
		assertEquals("0.75", all(frame, JTextField.class).get(0).getText());
		assertEquals("a;b;", rows(all(frame, JList.class).get(0)));
		assertEquals("f;", rows(all(frame, JList.class).get(1)));
		frame.dispose();
	}

	@Test
	public void bestHypothesisFrameSortsComparableEvents() {
		Map<Event, Double> events = MapFactory.newMap();
		events.put(n("b"), 0.5);
		events.put(n("a"), 0.25);
		Map<Fact, Double> facts = MapFactory.newMap();
		facts.put(n("f"), 1.0);
		BestHypothesisFrame frame = new BestHypothesisFrame();

		// b is put into the map before a, yet the list below expects a first, so the expected rows
		// rely on the frame ordering the events, each shown with its probability in brackets.
		frame.setHypothesis(new LHypothesis(events, facts, 0.125));

		assertEquals("Probability: 0.125", find(frame, JLabel.class, "probabilityLabel").getText());
		assertEquals("a [0.25];b [0.5];", rows(find(frame, JList.class, "eventsList")));
		assertEquals("f [1.0];", rows(find(frame, JList.class, "factsList")));
		frame.dispose();
	}

	@Test
	public void visualWatcherFollowsItsCallbacks() {
		VisualWatcher frame = new VisualWatcher();
		manager.register(frame);
		manager.setPruner(new BestKPruner(1));

		// b is pruned, which leaves a and its fact f certain.
		generate(manager, new Fixtures.Script("0.6 a !f, 0.4 b"));

		assertEquals(Fixtures.events("a"), frame.getKnownEvents());
		assertEquals(Collections.singleton(n("f")), frame.getKnownFacts());
		// The events list keeps both arrivals and then b's removal, while a's confirmation is
		// checked in a separate list.
		assertEquals("New event: a;New event: b;Removed event: b;", rows(find(frame, JList.class, "events")));
		assertEquals("Confirmed event: a;", rows(find(frame, JList.class, "")));
		frame.dispose();
	}

	@Test
	public void hypothesesVisualizerShowsTheClustersDump() {
		HypothesesVisualizer frame = new HypothesesVisualizer(manager.getClusters());
		frame.setVisible(true);
		generate(manager, new Fixtures.Script("0.5 a, 0.5 b"));

		// Called after generation, so the text checked below is taken from the clusters as they
		// now stand.
		frame.refresh();

		assertEquals(new HypothesisDumper().formatClusters(manager.getClusters()), frame.clustersArea.getText());
		assertTrue(frame.clustersArea.getText().contains("<event toString=\"b\""));
		frame.dispose();
	}
}
