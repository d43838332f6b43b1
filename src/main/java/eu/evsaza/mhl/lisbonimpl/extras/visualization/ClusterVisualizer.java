/*
 * Draws the hypotheses manager's clusters as a JUNG forest in a window, and fills a separate leaf
 * window when a leaf vertex is clicked. The constructor registers the frame as a watcher, fills
 * the forest through rebuildGraph and addLeafEdges, then builds a tree layout and a radial layout
 * over it for one VisualizationViewer. Of the watcher callbacks, only bestHypothesis acts. It
 * calls update, which, while the frame is visible, rebuilds the forest and both layouts on the
 * event thread and re-applies the layout the Radial toggle chose. Vertices are prefixed name
 * strings, and the objects map ties each name back to its cluster, group or leaf for click
 * handling.
 */
package eu.evsaza.mhl.lisbonimpl.extras.visualization;

import edu.uci.ics.jung.algorithms.layout.Layout;
import edu.uci.ics.jung.algorithms.layout.PolarPoint;
import edu.uci.ics.jung.algorithms.layout.RadialTreeLayout;
import edu.uci.ics.jung.algorithms.layout.TreeLayout;
import edu.uci.ics.jung.graph.DelegateForest;
import edu.uci.ics.jung.graph.DelegateTree;
import edu.uci.ics.jung.graph.DirectedGraph;
import edu.uci.ics.jung.graph.DirectedSparseMultigraph;
import edu.uci.ics.jung.graph.Forest;
import edu.uci.ics.jung.graph.Tree;
import edu.uci.ics.jung.visualization.GraphZoomScrollPane;
import edu.uci.ics.jung.visualization.Layer;
import edu.uci.ics.jung.visualization.VisualizationServer;
import edu.uci.ics.jung.visualization.VisualizationViewer;
import edu.uci.ics.jung.visualization.control.CrossoverScalingControl;
import edu.uci.ics.jung.visualization.control.DefaultModalGraphMouse;
import edu.uci.ics.jung.visualization.control.GraphMouseListener;
import edu.uci.ics.jung.visualization.control.ModalGraphMouse;
import edu.uci.ics.jung.visualization.control.ScalingControl;
import edu.uci.ics.jung.visualization.decorators.EdgeShape;
import edu.uci.ics.jung.visualization.decorators.ToStringLabeller;
import edu.uci.ics.jung.visualization.layout.LayoutTransition;
import edu.uci.ics.jung.visualization.util.Animator;

import eu.evsaza.mhl.Event;
import eu.evsaza.mhl.Fact;
import eu.evsaza.mhl.HypothesesManager;
import eu.evsaza.mhl.Hypothesis;
import eu.evsaza.mhl.Watcher;
import eu.evsaza.mhl.lisbonimpl.LHypothesesManager;
import eu.evsaza.mhl.lisbonimpl.Cluster;
import eu.evsaza.mhl.lisbonimpl.EventGroup;
import eu.evsaza.mhl.lisbonimpl.Leaf;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import org.apache.commons.collections15.Factory;
import org.apache.log4j.Logger;

public class ClusterVisualizer extends JFrame implements Watcher {

    private static final Logger LOG = Logger.getLogger(ClusterVisualizer.class);

    /**
     * Remembered so that update can put back the layout and ring painter the Radial toggle last
     * chose; it starts as TREE, which matches the toggle's unselected state.
     */
    private enum LayoutMode {

        RADIAL, TREE
    }
    /**
     * The forest is one shared object: rebuildGraph clears and refills it in place, and the
     * layouts and ring painter read from it. A vertex is identified by its prefixed name string,
     * so two objects whose prefixed toString text matches share one vertex.
     */
    final Forest<String, Integer> forest = new DelegateForest<String, Integer>();
    boolean enabled = true;
    Factory<DirectedGraph<String, Integer>> graphFactory =
            new Factory<DirectedGraph<String, Integer>>() {

                public DirectedGraph<String, Integer> newGraph() {
                    return new DirectedSparseMultigraph<String, Integer>();
                }

                public DirectedGraph<String, Integer> create() {
                    return newGraph();
                }
            };
    Factory<Tree<String, Integer>> treeFactory =
            new Factory<Tree<String, Integer>>() {

                public Tree<String, Integer> newTree() {
                    return new DelegateTree<String, Integer>(graphFactory);
                }

                public Tree<String, Integer> create() {
                    return newTree();
                }
            };
    /**
     * Hands out 0, 1, 2 and so on, and is never reset, so edge keys keep rising across rebuilds.
     */
    Factory<Integer> edgeFactory = new Factory<Integer>() {
        int counter = 0;

        public Integer next() {
            return counter++;
        }

        public Integer create() {
            return next();
        }
    };
    Factory<String> vertexFactory = new Factory<String>() {
        int counter = 0;

        public String next() {
            return "V" + counter++;
        }

        public String create() {
            return next();
        }
    };
    VisualizationViewer<String, Integer> viewer;
    VisualizationServer.Paintable ringPainter;
    String label;
    Layout<String, Integer> treeLayout;
    RadialTreeLayout<String, Integer> radialLayout;
    private LHypothesesManager hypothesesManager;
    private LayoutMode layoutMode;
    /**
     * Maps each vertex name to its domain object. rebuildGraph only puts entries, so a name from
     * an earlier rebuild keeps the last object stored under it.
     */
    private Map<String, Object> objects;
    private LeafVisualizer leafVisualizer;

    public ClusterVisualizer(HypothesesManager hypothesesManager) {
        super();
        hypothesesManager.register(this);
        leafVisualizer = new LeafVisualizer();
        objects = new HashMap<String, Object>();
        // The manager must be an LHypothesesManager, since getClusters is read through this field.
        this.hypothesesManager = (LHypothesesManager) hypothesesManager;
        layoutMode = LayoutMode.TREE;
        setTitle("Cluster Visualizer");
        leafVisualizer.setTitle("Leaf Visualizer");
        // objects and hypothesesManager are set above because rebuildGraph reads the manager and
        // fills the map; the layouts below are then built over the filled forest.
        rebuildGraph();

        // Both layouts cover the same forest, so they place the same vertices; the viewer starts
        // on the tree layout, matching LayoutMode.TREE.
        treeLayout = new TreeLayout<String, Integer>(forest);
        radialLayout = new RadialTreeLayout<String, Integer>(forest);
        radialLayout.setSize(new Dimension(600, 600));

        viewer = new VisualizationViewer<String, Integer>(treeLayout, new Dimension(600, 600));
        viewer.getRenderContext().setEdgeShapeTransformer(new EdgeShape.Line<String, Integer>());
        viewer.getRenderContext().setVertexLabelTransformer(new ToStringLabeller<String>());
        viewer.setVertexToolTipTransformer(new ToStringLabeller<String>());
        // The painter is made after radialLayout because its constructor reads that layout's polar
        // locations; it is only attached to the viewer while Radial is selected.
        ringPainter = new RadiusPainter();
        viewer.addGraphMouseListener(new GraphMouseListener<String>() {

            public void graphClicked(String vertex, MouseEvent me) {
                // Only leaf objects have details to show; clicks on cluster or group vertices do
                // nothing.
                if (objects.get(vertex) instanceof Leaf) {
                    Leaf leaf = (Leaf) objects.get(vertex);
                    leafVisualizer.showLeaf(leaf);
                }
            }

            public void graphPressed(String v, MouseEvent me) {
            }

            public void graphReleased(String v, MouseEvent me) {
            }
        });

        Container content = getContentPane();
        final GraphZoomScrollPane panel = new GraphZoomScrollPane(viewer);
        content.add(panel);

        final DefaultModalGraphMouse graphMouse = new DefaultModalGraphMouse();
        viewer.setGraphMouse(graphMouse);
        final JComboBox modeBox = graphMouse.getModeComboBox();
        modeBox.addItemListener(graphMouse.getModeListener());
        // The mouse starts in transforming mode, so dragging moves the view; the combo box in the
        // control row switches modes.
        graphMouse.setMode(ModalGraphMouse.Mode.TRANSFORMING);
        
        final ScalingControl scaler = new CrossoverScalingControl();

        JButton plus = new JButton("+");
        plus.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                scaler.scale(viewer, 1.1f, viewer.getCenter());
            }
        });
        JButton minus = new JButton("-");
        minus.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Each press scales about the view centre. Pressing + then - gives 1.1 × (1/1.1) =
                // 1, which returns to the earlier scale apart from float rounding.
                scaler.scale(viewer, 1/1.1f, viewer.getCenter());
            }
        });

        JToggleButton radial = new JToggleButton("Radial");
        radial.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                // The animation runs between the layouts held in the fields at click time, so
                // after an update it moves between the rebuilt ones. Resetting the transformer to
                // identity drops any pan or zoom, and the rings are drawn only in radial mode.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    layoutMode = LayoutMode.RADIAL;
                    LayoutTransition lt =
                            new LayoutTransition<String, Integer>(viewer, treeLayout, radialLayout);
                    Animator animator = new Animator(lt);
                    animator.start();
                    viewer.getRenderContext().getMultiLayerTransformer().setToIdentity();
                    viewer.addPreRenderPaintable(ringPainter);
                } else {
                    layoutMode = LayoutMode.TREE;
                    LayoutTransition lt =
                            new LayoutTransition<String, Integer>(viewer, radialLayout, treeLayout);
                    Animator animator = new Animator(lt);
                    animator.start();
                    viewer.getRenderContext().getMultiLayerTransformer().setToIdentity();
                    viewer.removePreRenderPaintable(ringPainter);
                }
                viewer.repaint();
            }
        });

        JPanel scaleGrid = new JPanel(new GridLayout(1, 0));
        scaleGrid.setBorder(BorderFactory.createTitledBorder("Zoom"));

        JPanel controls = new JPanel();
        scaleGrid.add(plus);
        scaleGrid.add(minus);
        controls.add(radial);
        controls.add(scaleGrid);
        controls.add(modeBox);
        // The zoom buttons sit in a titled sub-panel, and the whole control row goes below the
        // graph.
        content.add(controls, BorderLayout.SOUTH);
        setName("ClusterVisualizer.mainFrame");
        // Closing only hides the frame. update checks isVisible, so no rebuild happens while the
        // frame is hidden, and when it is shown again it displays the last rebuild.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        pack();
    }

    /**
     * Paints a circle for every distinct vertex radius of the radial layout.
     */
    class RadiusPainter implements VisualizationServer.Paintable {

        /**
         * Holds the distinct radii, computed once when the painter is made; update replaces the
         * painter after building new layouts so that the rings match them.
         */
        Collection<Double> radii;

        public RadiusPainter() {
            radii = computeRadii();
        }

        /**
         * Collects one radius per vertex into a set, so vertices on the same ring add it only
         * once. For example, radii 0, 100, 100 and 200 give three rings.
         */
        private Collection<Double> computeRadii() {
            Collection<Double> distances = new HashSet<Double>();
            PolarPoint pp = null;
            Map<String, PolarPoint> polarLocations = radialLayout.getPolarLocations();
            for (String v : forest.getVertices()) {
                pp = polarLocations.get(v);
                distances.add(pp.getRadius());
            }
            return distances;
        }

        public void paint(Graphics g) {
            g.setColor(Color.white);

            Graphics2D g2d = (Graphics2D) g;
            Point2D center = radialLayout.getCenter();
            Ellipse2D ellipse = new Ellipse2D.Double();
            // Each ring is a circle of radius d around the layout centre. It is built in layout
            // coordinates and passed through the layout-layer transformer, so it follows panning
            // and zooming of the layout.
            for (double d : radii) {
                ellipse.setFrameFromDiagonal(
                        center.getX() - d, center.getY() - d, center.getX() + d, center.getY() + d);
                Shape shape = viewer.getRenderContext().
                        getMultiLayerTransformer().getTransformer(Layer.LAYOUT).transform(ellipse);
                g2d.draw(shape);
            }
        }

        public boolean useTransform() {
            return true;
        }
    }

    /**
     * Empties the forest and refills it from the manager's current clusters: each cluster vertex
     * links to its "[EG]" root group vertex, which expands down to leaves.
     */
    private void rebuildGraph() {
        // The forest stays locked while it is cleared and refilled.
        synchronized (forest) {
            Collection<Integer> edges = forest.getEdges();
            // getEdges is re-read after each removal, and a fresh iterator is taken on every pass,
            // so no iterator is in use while the collection changes. The loop ends once the
            // collection reports empty. Edges are removed before vertices.
            while (!(edges.isEmpty())) {
                forest.removeEdge(edges.iterator().next());
            }
            Collection<String> vertices = forest.getVertices();
            while (!(vertices.isEmpty())) {
                forest.removeVertex(vertices.iterator().next());
            }
            // Example: a cluster C whose root group G has child groups G1 and G2, with leaves L1
            // and L2, gives [C] C to [EG] G, then G to G1 to [L] L1 and G to G2 to [L] L2. On the
            // first rebuild the edges get keys 0 to 4 in that order.
            for (Cluster cluster : hypothesesManager.getClusters()) {
                forest.addVertex("[C] " + cluster.toString());
                this.objects.put("[C] " + cluster.toString(), cluster);

                forest.addEdge(edgeFactory.create(), "[C] " + cluster.toString(), "[EG] " + cluster.getRoot().toString());
                this.objects.put("[EG] " + cluster.getRoot().toString(), cluster.getRoot());
                addLeafEdges(cluster.getRoot());
            }
        }
    }

    /**
     * Recurses through the groups: a group with a leaf gets one "[L]" child and is not expanded
     * further; otherwise each child group gets an edge and is expanded.
     */
    private void addLeafEdges(EventGroup group) {
        // A group with a leaf is the bottom of its branch: any children it has are not drawn.
        if (group.getLeaf() != null) {
            forest.addEdge(edgeFactory.create(), "[EG] " + group.toString(),
                    "[L] " + group.getLeaf().toString());
            this.objects.put("[L] " + group.getLeaf().toString(), group.getLeaf());
        } else {
            for (EventGroup child : group.getChildren()) {
                forest.addEdge(edgeFactory.create(),
                        "[EG] " + group.toString(), "[EG] " + child.toString());
                this.objects.put("[EG] " + child.toString(), child);
                addLeafEdges(child);
            }
        }
    }

    /**
     * Fact and event callbacks are ignored; only bestHypothesis changes the view.
     */
    public void newFact(Fact fact) {
        return;
    }

    public void newFacts(Collection<Fact> facts) {
        return;
    }

    public void removedFact(Fact fact) {
        return;
    }

    public void removedFacts(Collection<Fact> facts) {
        return;
    }

    public void newEvent(Event event) {
        return;
    }

    public void newEvents(Collection<Event> events) {
        return;
    }

    public void removedEvent(Event event) {
        return;
    }

    public void removedEvents(Collection<Event> events) {
        return;
    }

    public void confirmedEvent(Event event) {
        return;
    }

    public void confirmedEvents(Collection<Event> events) {
        return;
    }

    /**
     * Each new best hypothesis redraws the whole forest from the manager's current clusters.
     */
    public void bestHypothesis(Hypothesis hypothesis) {
        update();
    }

    /**
     * Nothing happens while the frame is hidden. invokeAndWait throws if it is called on the event
     * dispatch thread, so update must be called from another thread.
     */
    public void update() {
        if (isVisible()) {
            try {
                // The forest is rebuilt and the layouts swapped on the event thread, so no paint
                // sees a half-built forest; the caller waits, so the next update cannot start
                // before this one is applied.
                EventQueue.invokeAndWait(new Runnable() {

                    public void run() {
                        rebuildGraph();
                        treeLayout = new TreeLayout<String, Integer>(forest);
                        radialLayout = new RadialTreeLayout<String, Integer>(forest);

                        // The old painter is detached before it is replaced. The new painter reads
                        // its radii from the new radial layout.
                        viewer.removePreRenderPaintable(ringPainter);
                        ringPainter = new RadiusPainter();

                        switch (layoutMode) {
                            case RADIAL:
                                // The chosen layout is set directly, without the animated
                                // transition that the toggle uses.
                                viewer.getModel().setGraphLayout(radialLayout);
                                viewer.addPreRenderPaintable(ringPainter);
                                break;
                            case TREE:
                                viewer.getModel().setGraphLayout(treeLayout);
                                break;
                            default:
                                break;
                        }
                    }
                });
            } catch (InterruptedException ex) {
                // Restores the interrupt flag so the caller still sees the interrupt; the rebuild
                // may still be pending on the event thread.
                Thread.currentThread().interrupt();
                java.util.logging.Logger.getLogger(ClusterVisualizer.class.getName()).log(Level.SEVERE, null, ex);
            } catch (InvocationTargetException ex) {
                // The exception thrown inside run arrives wrapped here and is only logged, and
                // update returns normally.
                java.util.logging.Logger.getLogger(ClusterVisualizer.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Returns the one leaf window that vertex clicks fill. showLeaf does not make it visible, so
     * callers have to show it.
     */
    public LeafVisualizer getLeafVisualizer() {
        return leafVisualizer;
    }
}
