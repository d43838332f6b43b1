/*
 * Shows one hypothesis in a window: its probability in a label, and its events and facts with
 * their values in brackets in two scrolling lists. setHypothesis stores the hypothesis and re-keys
 * its events into a sorted map when every event is Comparable. It then fills the lists through
 * populateLists while holding the hypothesis's lock. Until setHypothesis is first called, the
 * lists show the placeholder items built in initComponents.
 */
package eu.evsaza.mhl.lisbonimpl.extras.visualization;

import eu.evsaza.mhl.Event;
import eu.evsaza.mhl.Fact;
import eu.evsaza.mhl.Hypothesis;
import eu.evsaza.mhl.lisbonimpl.LHypothesis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.AbstractListModel;
import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

public class BestHypothesisFrame extends javax.swing.JFrame {

	private static final Logger logger = Logger.getLogger(BestHypothesisFrame.class);

	private static final String PROBABILITY_PREFIX = "Probability: ";
	private LHypothesis hypothesis;

	public BestHypothesisFrame() {

		initComponents();
		// This runs after initComponents, which sets EXIT_ON_CLOSE, so this later setting wins and
		// closing the window only hides it.
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

		pack();

		setTitle("Best Hypothesis");
	}

	public void setHypothesis(Hypothesis h) {

		// Locking on h keeps the key check, the setEvents call and the list filling in one block,
		// against other code that synchronizes on the same hypothesis. The cast throws
		// ClassCastException for any Hypothesis that is not an LHypothesis.
		synchronized (h) {
			hypothesis = (LHypothesis) h;
			// Check if all events can be mapped to a TreeMap
			boolean useTreeMap = true;

			// One key that is not Comparable turns sorting off. An empty event map leaves
			// useTreeMap true and yields an empty TreeMap.
			for (Event e : h.getEvents().keySet()) {

				if (!(e instanceof Comparable)) {
					useTreeMap = false;
				}
			}

			if (useTreeMap) {
				// This replaces the events of the hypothesis that was passed in, since hypothesis
				// is that same object, with a TreeMap ordered by the events' natural ordering.
				hypothesis.setEvents(new TreeMap<Event, Double>(h.getEvents()));
			}
			populateLists(useTreeMap);
		}
	}

	public Hypothesis getHypothesis() {

		return hypothesis;
	}

	private void initComponents() {

		eventsLabel = new JLabel();
		eventsScroll = new JScrollPane();
		eventsList = new JList();
		probabilityLabel = new JLabel();
		factsLabel = new JLabel();
		factsScroll = new JScrollPane();
		factsList = new JList();

		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

		eventsLabel.setHorizontalAlignment(SwingConstants.CENTER);
		eventsLabel.setText("Events");
		eventsLabel.setName("jLabel1");

		eventsScroll.setName("jScrollPane1");

		// Placeholder model with five fixed strings; populateLists swaps in the real data through
		// setListData.
		eventsList.setModel(new AbstractListModel() {

			String[] elements = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };

			public int getSize() {

				return elements.length;
			}

			public Object getElementAt(int index) {

				return elements[index];
			}
		});
		eventsList.setName("eventsList");
		eventsScroll.setViewportView(eventsList);

		probabilityLabel.setText("Probability:");
		probabilityLabel.setName("probabilityLabel");

		factsLabel.setHorizontalAlignment(SwingConstants.CENTER);
		factsLabel.setText("Facts");
		factsLabel.setName("jLabel3");

		factsScroll.setName("jScrollPane2");

		factsList.setModel(new javax.swing.AbstractListModel() {

			String[] elements = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };

			public int getSize() {

				return elements.length;
			}

			public Object getElementAt(int index) {

				return elements[index];
			}
		});
		factsList.setName("factsList");
		factsScroll.setViewportView(factsList);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// All five components sit in one column, each with a preferred width of 334 and able to
		// stretch to any width.
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				GroupLayout.Alignment.TRAILING,
				layout.createSequentialGroup().addContainerGap().addGroup(
						layout.createParallelGroup(
								GroupLayout.Alignment.TRAILING).addComponent(
								factsScroll,
								GroupLayout.Alignment.LEADING,
								GroupLayout.DEFAULT_SIZE,
								334, Short.MAX_VALUE).addComponent(probabilityLabel,
								GroupLayout.Alignment.LEADING)
								.addComponent(eventsLabel,
										GroupLayout.DEFAULT_SIZE,
										334, Short.MAX_VALUE).addComponent(eventsScroll,
										GroupLayout.Alignment.LEADING,
										GroupLayout.DEFAULT_SIZE,
										334, Short.MAX_VALUE).addComponent(factsLabel,
										GroupLayout.Alignment.LEADING,
										GroupLayout.DEFAULT_SIZE,
										334, Short.MAX_VALUE)).addContainerGap()));
		// Top to bottom: probability, events label, events list (preferred height 123), facts
		// label, facts list (preferred height 128); the two scroll panes can grow vertically.
		layout.setVerticalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addContainerGap().addComponent(
						probabilityLabel).addPreferredGap(
						LayoutStyle.ComponentPlacement.RELATED).addComponent(
						eventsLabel).addPreferredGap(
						LayoutStyle.ComponentPlacement.RELATED).addComponent(
						eventsScroll,
						GroupLayout.DEFAULT_SIZE, 123,
						Short.MAX_VALUE).addPreferredGap(
						LayoutStyle.ComponentPlacement.RELATED).addComponent(
						factsLabel).addPreferredGap(
						LayoutStyle.ComponentPlacement.RELATED).addComponent(
						factsScroll,
						GroupLayout.DEFAULT_SIZE, 128,
						Short.MAX_VALUE).addContainerGap()));

		pack();
	}

	/**
	 * Opens a frame on the Swing event thread that shows only the placeholder items.
	 */
	public static void main(final String args[]) {
		java.awt.EventQueue.invokeLater(new Runnable() {

			public void run() {
				BestHypothesisFrame frame = new BestHypothesisFrame();
				frame.pack();
				frame.setVisible(true);
			}
		});
	}

	private JList eventsList;
	private JList factsList;
	private JLabel eventsLabel;
	private JLabel factsLabel;
	private JScrollPane eventsScroll;
	private JScrollPane factsScroll;
	private JLabel probabilityLabel;

	/**
	 * Rebuilds all three displays from the stored hypothesis. The events are copied into a
	 * HashMap, which loses any TreeMap order, so when useTreeMap is set their keys are sorted
	 * again through a TreeSet; otherwise they appear in HashMap order.
	 */
	private void populateLists(boolean useTreeMap) {

		ArrayList<Object> eventStrings = new ArrayList<Object>();
		ArrayList<Object> factStrings = new ArrayList<Object>();
		final Map<Event, Double> eventMap = new HashMap<Event, Double>(hypothesis
				.getEvents());
		Set<Event> eventSet;

		if (useTreeMap) {
			eventSet = new TreeSet<Event>(eventMap.keySet());
		} else {
			eventSet = eventMap.keySet();
		}

		for (final Event event : eventSet) {
			// Each item is an object whose toString the JList calls when it paints; an event
			// printed as A with value 0.25 shows as "A [0.25]". The values come from the eventMap
			// copy taken above.
			eventStrings.add(new Object() {

				public String toString() {
					return event + " [" + eventMap.get(event) + "]";
				}
			});
		}

		for (final Fact fact : hypothesis.getFacts().keySet()) {
			factStrings.add(new Object() {

				public String toString() {
					// Unlike the event values, the fact value is looked up in the hypothesis's
					// facts map each time the item is painted.
					return fact + " [" + hypothesis.getFacts().get(fact).doubleValue() + "]";
				}
			});
		}

		// A probability of 0.5 shows as "Probability: 0.5".
		probabilityLabel.setText(PROBABILITY_PREFIX + hypothesis.getProbability());
		eventsList.setListData(eventStrings.toArray());
		factsList.setListData(factStrings.toArray());
	}
}
