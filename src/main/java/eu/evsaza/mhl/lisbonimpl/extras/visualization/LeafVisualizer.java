/*
 * Shows one leaf's details in a separate window: its cluster's text, its probability, its events
 * and the keys of its facts map. initComponents builds and lays out the form with placeholder list
 * items. The constructor clears those items and makes closing only hide the frame. showLeaf
 * refills all four views each time it is called, and main opens an empty form by itself on the
 * event thread.
 */
package eu.evsaza.mhl.lisbonimpl.extras.visualization;

import eu.evsaza.mhl.Event;
import eu.evsaza.mhl.lisbonimpl.Leaf;

import java.util.TreeSet;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

public class LeafVisualizer extends javax.swing.JFrame {

    private static final Logger LOG = Logger.getLogger(LeafVisualizer.class);
    /**
     * These form widgets are created in initComponents; showLeaf writes the cluster text, list
     * data and probability into them.
     */
    private JTextArea clusterArea;
    private JList eventsList;
    private JList factsList;
    private JLabel clusterLabel;
    private JLabel eventsLabel;
    private JLabel factsLabel;
    private JLabel probabilityLabel;
    private JScrollPane clusterScroll;
    private JScrollPane eventsScroll;
    private JScrollPane factsScroll;
    private JTextField probabilityField;

    /**
     * Replaces every view's content with the given leaf's data but does not change the window's
     * visibility. The facts list shows only the keys of the leaf's facts map, and the probability
     * is formatted by Double.toString, so 0.25 shows as "0.25".
     */
    public void showLeaf(Leaf leaf) {
        clusterArea.setText(leaf.getCluster().toString());
        factsList.setListData(leaf.getFacts().keySet().toArray());
        probabilityField.setText(Double.toString(leaf.getProbability()));
        // Events are sorted only when every one is Comparable. A warning is logged for each event
        // that is not, and an empty event collection counts as comparable and gives an empty list.
        boolean comp = true;
        for (Event event : leaf.getEvents()) {
            if (!(event instanceof Comparable)) {
                comp = false;
                LOG.warn("Events are not comparable");
            }
        }
        if (comp) {
            // The TreeSet sorts by natural order and keeps only one of any events that compare as
            // equal; in the other branch, events keep the collection's iteration order.
            eventsList.setListData(new TreeSet(leaf.getEvents()).toArray());
        } else {
            eventsList.setListData(leaf.getEvents().toArray());
        }
    }

    public LeafVisualizer() {
        initComponents();
        // Clears the five placeholder items the form starts with, so a fresh window shows empty
        // lists until showLeaf is called.
        eventsList.setListData(new Object[0]);
        factsList.setListData(new Object[0]);
        this.setName("LeafVisualizer.mainFrame");
        // Overrides the EXIT_ON_CLOSE set in initComponents, so closing the leaf window hides it
        // instead of ending the program.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // All widgets are created first, then configured, then placed by the GroupLayout below.
        clusterScroll = new javax.swing.JScrollPane();
        clusterArea = new javax.swing.JTextArea();
        clusterLabel = new javax.swing.JLabel();
        eventsScroll = new javax.swing.JScrollPane();
        eventsList = new javax.swing.JList<>();
        eventsLabel = new javax.swing.JLabel();
        factsLabel = new javax.swing.JLabel();
        factsScroll = new javax.swing.JScrollPane();
        factsList = new javax.swing.JList<>();
        probabilityLabel = new javax.swing.JLabel();
        probabilityField = new javax.swing.JTextField();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        clusterArea.setColumns(20);
        clusterArea.setRows(5);
        clusterScroll.setViewportView(clusterArea);

        clusterLabel.setText("Cluster:");

        // A placeholder model of five strings; the constructor replaces it with empty data, and
        // showLeaf replaces that with the leaf's events.
        eventsList.setModel(new javax.swing.AbstractListModel() {
            String[] strings = {"Item 1", "Item 2", "Item 3", "Item 4", "Item 5"};

            @Override
            public int getSize() {
                return strings.length;
            }

            @Override
            public Object getElementAt(int i) {
                return strings[i];
            }
        });
        eventsScroll.setViewportView(eventsList);

        eventsLabel.setText("Events:");

        factsLabel.setText("Facts:");

        factsList.setModel(new javax.swing.AbstractListModel() {
            String[] strings = {"Item 1", "Item 2", "Item 3", "Item 4", "Item 5"};

            @Override
            public int getSize() {
                return strings.length;
            }

            @Override
            public Object getElementAt(int i) {
                return strings[i];
            }
        });
        factsScroll.setViewportView(factsList);

        probabilityLabel.setText("Probability:");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, every row shares one column with a preferred width of 412 that may
        // stretch. The probability row puts its label beside a field with a preferred width of
        // 330.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(clusterLabel, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 412, Short.MAX_VALUE)
                    .addComponent(clusterScroll, javax.swing.GroupLayout.DEFAULT_SIZE, 412, Short.MAX_VALUE)
                    .addComponent(eventsScroll, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 412, Short.MAX_VALUE)
                    .addComponent(factsScroll, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 412, Short.MAX_VALUE)
                    .addComponent(factsLabel, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 412, Short.MAX_VALUE)
                    .addComponent(eventsLabel, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 412, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addComponent(probabilityLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(probabilityField, javax.swing.GroupLayout.DEFAULT_SIZE, 330, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // Vertically, from the top: the probability row, the cluster label, a cluster area 72
        // pixels high, then events and facts. The events and facts scroll panes prefer 187 and 120
        // pixels and take any extra height.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(probabilityLabel)
                    .addComponent(probabilityField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(clusterLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 17, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(clusterScroll, javax.swing.GroupLayout.PREFERRED_SIZE, 72, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(eventsLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(eventsScroll, javax.swing.GroupLayout.DEFAULT_SIZE, 187, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(factsLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(factsScroll, javax.swing.GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE)
                .addGap(20, 20, 20))
        );

        // Sizes the frame to the preferred sizes of the layout.
        pack();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Builds and shows an empty form on the event thread; closing it only hides it, because
        // the constructor replaces EXIT_ON_CLOSE.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new LeafVisualizer().setVisible(true);
            }
        });
    }
}
