/*
 * Shows the dumped text of a cluster set in a read-only, scrolling window. The constructor renders
 * it once, and each press of Refresh renders the same set again, so changes a manager makes in
 * between appear only then.
 */
package eu.evsaza.mhl.lisbonimpl.extras.visualization;

import eu.evsaza.mhl.lisbonimpl.Cluster;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.log4j.Logger;

/**
 * A window that shows a set of clusters as HypothesisDumper.formatClusters renders it. The set is
 * the caller's live one: the Refresh button renders it again.
 */
public class HypothesesVisualizer extends JFrame {

	private static final Logger logger = Logger.getLogger(HypothesesVisualizer.class);

	private final Set<Cluster> clusters;
	final JTextArea clustersArea;

	public HypothesesVisualizer(Set<Cluster> clusters) {
		this.clusters = clusters;
		clustersArea = new JTextArea(30, 80);
		clustersArea.setEditable(false);
		JButton refresh = new JButton("Refresh");
		refresh.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				refresh();
			}
		});
		getContentPane().add(new JScrollPane(clustersArea), BorderLayout.CENTER);
		getContentPane().add(refresh, BorderLayout.SOUTH);
		// Renders before pack so the window opens with the clusters' current text.
		refresh();

		setTitle("Hypotheses Visualizer");
		setName("HypothesesVisualizer.mainFrame");
		// Closing only hides the frame, so it can be shown again and does not end the program.
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		pack();
	}

	public void refresh() {
		clustersArea.setText(new HypothesisDumper().formatClusters(clusters));
	}
}
