/*
 * Implements the Watcher callbacks as a window with three side-by-side lists that log new and
 * removed facts, new and removed events, and confirmed events. Each single-item callback updates a
 * tracking set, appends a text line and gives the whole line list to its JList. Each collection
 * callback calls the single-item one for every element. The lists are an append-only history: a
 * removed fact stays listed and gains a second "Removed fact" line. The bestHypothesis callback
 * does nothing.
 */
package eu.evsaza.mhl.lisbonimpl.extras.visualization;

import eu.evsaza.mhl.Event;
import eu.evsaza.mhl.Fact;
import eu.evsaza.mhl.Hypothesis;
import eu.evsaza.mhl.Watcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;

import org.apache.log4j.Logger;

/**
 * A "watchdog" frame that displays info about how certain hypothesis
 * have changed: new facts, removed facts, new events, removed events,
 * confirmed events.
 */
public class VisualWatcher extends javax.swing.JFrame  implements Watcher {

	private static final Logger logger = Logger.getLogger(VisualWatcher.class);

	public VisualWatcher() {

		// This must come first, because the JLists assigned in initComponents are used just below.
		initComponents();
		
		knownFacts = new HashSet<Fact>();
		knownEvents = new HashSet<Event>();
		confirmedEventSet = new HashSet<Event>();
		factLines = new ArrayList<String>();
		eventLines = new ArrayList<String>();
		confirmedLines = new ArrayList<String>();
		
		// Empty arrays replace the five placeholder items of the first models, so the window opens
		// with empty lists.
		factsList.setListData(factLines.toArray());
		eventsList.setListData(eventLines.toArray());
		confirmedList.setListData(confirmedLines.toArray());
		
		this.setName("VisualWatcher.mainFrame");
		// Overrides the EXIT_ON_CLOSE set in initComponents, so closing hides the window instead
		// of ending the program.
		this.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		
		confirmedList.setName("");
		eventsList.setName("events");
		factsList.setName("facts");
		eventsLabel.setName("jLabel1");
		factsLabel.setName("jLabel2");
		confirmedLabel.setName("jLabel3");
		eventsScroll.setName("jScrollPane1");
		factsScroll.setName("jScrollPane2");
		confirmedScroll.setName("jScrollPane3");
	}

	private void initComponents() {

		eventsScroll = new JScrollPane();
		eventsList = new JList();
		factsScroll = new JScrollPane();
		factsList = new JList();
		eventsLabel = new JLabel();
		factsLabel = new JLabel();
		confirmedScroll = new JScrollPane();
		confirmedList = new JList();
		confirmedLabel = new JLabel();

		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

		// Placeholder model, replaced in the constructor right after initComponents returns.
		eventsList.setModel(new javax.swing.AbstractListModel() {

			String[] elements = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };

			public int getSize() {

				return elements.length;
			}

			public Object getElementAt(int index) {

				return elements[index];
			}
		});
		
		eventsScroll.setViewportView(eventsList);

		factsList.setModel(new javax.swing.AbstractListModel() {

			String[] elements = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };

			public int getSize() {

				return elements.length;
			}

			public Object getElementAt(int i) {

				return elements[i];
			}
		});
		factsScroll.setViewportView(factsList);

		eventsLabel.setText("Events");

		factsLabel.setText("Facts");

		confirmedList.setModel(new javax.swing.AbstractListModel() {

			String[] elements = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };

			public int getSize() {

				return elements.length;
			}

			public Object getElementAt(int i) {

				return elements[i];
			}
		});
		confirmedScroll.setViewportView(confirmedList);

		confirmedLabel.setText("Confirmed Events");

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// Three columns from left to right, events, facts and confirmed, with preferred widths
		// 270, 262 and 239, each able to stretch.
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addContainerGap().addGroup(
						layout.createParallelGroup(
								GroupLayout.Alignment.LEADING).addComponent(
								eventsLabel,
								GroupLayout.DEFAULT_SIZE,
								270, Short.MAX_VALUE).addComponent(eventsScroll,
								GroupLayout.DEFAULT_SIZE,
								270, Short.MAX_VALUE)).addPreferredGap(
						LayoutStyle.ComponentPlacement.RELATED).addGroup(
						layout.createParallelGroup(
								GroupLayout.Alignment.LEADING).addComponent(
								factsLabel,
								GroupLayout.DEFAULT_SIZE,
								262, Short.MAX_VALUE).addComponent(factsScroll,
								GroupLayout.DEFAULT_SIZE,
								262, Short.MAX_VALUE)).addPreferredGap(
						LayoutStyle.ComponentPlacement.RELATED).addGroup(
						layout.createParallelGroup(
								GroupLayout.Alignment.LEADING).addComponent(
								confirmedLabel,
								GroupLayout.DEFAULT_SIZE,
								239, Short.MAX_VALUE).addComponent(confirmedScroll,
								GroupLayout.DEFAULT_SIZE,
								239, Short.MAX_VALUE)).addContainerGap()));
		// The labels share a baseline in one row, with the facts label fixed at height 17. The
		// three scroll panes below share a preferred height of 370 and may grow.
		layout.setVerticalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				GroupLayout.Alignment.TRAILING,
				layout.createSequentialGroup().addContainerGap().addGroup(
						layout.createParallelGroup(
								GroupLayout.Alignment.BASELINE, false)
								.addComponent(eventsLabel).addComponent(factsLabel,
										GroupLayout.PREFERRED_SIZE,
										17,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(confirmedLabel)).addPreferredGap(
						LayoutStyle.ComponentPlacement.RELATED).addGroup(
						layout.createParallelGroup(
								GroupLayout.Alignment.TRAILING).addComponent(
								confirmedScroll,
								GroupLayout.Alignment.LEADING,
								GroupLayout.DEFAULT_SIZE,
								370, Short.MAX_VALUE).addComponent(
								factsScroll,
								GroupLayout.Alignment.LEADING,
								GroupLayout.DEFAULT_SIZE,
								370, Short.MAX_VALUE).addComponent(
								eventsScroll,
								GroupLayout.Alignment.LEADING,
								GroupLayout.DEFAULT_SIZE,
								370, Short.MAX_VALUE)).addContainerGap()));

		pack();
	}

	/**
	 * Opens a watcher on the Swing event thread with no source of callbacks attached, so its lists
	 * stay empty.
	 */
	public static void main(String args[]) {
		
		java.awt.EventQueue.invokeLater(new Runnable() {

			public void run() {
				
				new VisualWatcher().setVisible(true);
			}
		});
	}

	private JList confirmedList;
	private JList eventsList;
	private JList factsList;
	private JLabel eventsLabel;
	private JLabel factsLabel;
	private JLabel confirmedLabel;
	private JScrollPane eventsScroll;
	private JScrollPane factsScroll;
	private JScrollPane confirmedScroll;
	/**
	 * Kept by the callbacks: new adds, removed takes away, confirmed goes into the confirmed set.
	 * The getters below return the fields themselves, so callers share the same set objects.
	 */
	private HashSet<Fact> knownFacts;
	private HashSet<Event> knownEvents;
	private HashSet<Event> confirmedEventSet;
	/**
	 * Display lines, one per callback, kept in arrival order. Nothing removes from them, so they
	 * grow for the life of the frame.
	 */
	private ArrayList<String> factLines;
	private ArrayList<String> eventLines;
	private ArrayList<String> confirmedLines;

	public void newFact(Fact f) {
		// The HashSet ignores duplicates, but the line is appended every time, so a fact reported
		// twice shows two "New fact" lines.
		knownFacts.add(f);
		factLines.add("New fact: " + f);
		// toArray copies every line on each call, so the cost of a refresh grows with the number
		// of lines logged so far.
		factsList.setListData(factLines.toArray());
	}

	public void removedFact(Fact f) {
		// Removing a fact that is not in the set leaves the set unchanged, yet a line is still
		// added.
		knownFacts.remove(f);
		factLines.add("Removed fact: " + f);
		factsList.setListData(factLines.toArray());
	}

	public void newEvent(Event e) {
		knownEvents.add(e);
		eventLines.add("New event: " + e);
		eventsList.setListData(eventLines.toArray());
	}

	public void removedEvent(Event e) {
		knownEvents.remove(e);
		eventLines.add("Removed event: " + e);
		eventsList.setListData(eventLines.toArray());
	}

	public void confirmedEvent(Event e) {
		// A confirmed event stays in knownEvents; confirmedEventSet is kept separately.
		confirmedEventSet.add(e);
		confirmedLines.add("Confirmed event: " + e);
		confirmedList.setListData(confirmedLines.toArray());
	}

	public void newFacts(Collection<Fact> facts) {
		// Each element triggers its own list refresh; an empty collection changes nothing.
		for (Fact f : facts) {
			newFact(f);
		}
	}

	public void removedFacts(Collection<Fact> facts) {
		for (Fact f : facts) {
			removedFact(f);
		}
	}

	public void newEvents(Collection<Event> events) {
		for (Event e : events) {
			newEvent(e);
		}
	}

	public void removedEvents(Collection<Event> events) {
		for (Event e : events) {
			removedEvent(e);
		}
	}

	public void confirmedEvents(Collection<Event> events) {
		for (Event e : events) {
			confirmedEvent(e);
		}
	}

	public HashSet<Event> getKnownEvents() {
		return knownEvents;
	}

	public HashSet<Fact> getKnownFacts() {
		return knownFacts;
	}

	/**
	 * Ignored: this watcher records only changes to facts and events.
	 */
	public void bestHypothesis(Hypothesis hypo) {
	}
}
