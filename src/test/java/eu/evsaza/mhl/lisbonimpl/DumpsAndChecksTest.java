/*
 * Exercises the debugging aids on a small real cluster: both text dumps, the tree XML and its file
 * writer, the consistency and tree checkers, and the memory-usage log line.
 */
package eu.evsaza.mhl.lisbonimpl;

import static eu.evsaza.mhl.lisbonimpl.Fixtures.generate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import eu.evsaza.mhl.lisbonimpl.extras.visualization.HypothesisDumper;
import eu.evsaza.mhl.lisbonimpl.extras.visualization.TreeFileWriter;
import eu.evsaza.mhl.lisbonimpl.extras.visualization.TreeXmlBuilder;
import eu.evsaza.mhl.lisbonimpl.util.MemoryUsage;

import java.io.FileNotFoundException;
import java.io.StringWriter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DumpsAndChecksTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final LHypothesesManager manager = new LHypothesesManager();

	private Cluster twoLeaves() {
		// One generation on an empty manager gives one cluster with two leaves of 0.5 each: one
		// holds event a and fact f, the other event b.
		generate(manager, new Fixtures.Script("0.5 a !f, 0.5 b"));
		return manager.getClusters().iterator().next();
	}

	@After
	public void checksOff() {
		// checksEnabled is static, so it is reset after each test to keep it from reaching other
		// tests.
		LHypothesesManager.checksEnabled = false;
	}

	@Test
	public void dumpsShowEventsLeavesAndConstraints() {
		twoLeaves();
		// Both dumpers are held to the same lines.
		for (String dump : new String[] { ClusterDumper.dumpClusters(manager.getClusters()),
				new HypothesisDumper().formatClusters(manager.getClusters()) }) {
			assertTrue(dump, dump.contains("  TREE:"));
			assertTrue(dump, dump.contains("<event toString=\"b\" hash="));
			assertTrue(dump, dump.contains("    <Leaf 0.5 probability; 1 facts"));
			assertTrue(dump, dump.contains("      <fact toString=\"f\">=><eventGroup hash="));
			assertTrue(dump, dump.contains("<event toString=a>"));
		}
	}

	@Test
	public void treeXmlNestsTheGroupsAndStopsAtItsDepth() throws Exception {
		EventGroup root = twoLeaves().getRoot();
		TreeXmlBuilder whole = new TreeXmlBuilder(root);
		TreeXmlBuilder rootOnly = new TreeXmlBuilder(root, 1);
		for (TreeXmlBuilder b : new TreeXmlBuilder[] { whole, rootOnly }) {
			// Without ids and probabilities the output holds only the nesting, so the expected
			// strings are fixed.
			b.setIncludeIds(false);
			b.setIncludeProbabilities(false);
		}

		assertEquals("<node >\n\t<node >\n\t</node>\n\t<node >\n\t</node>\n</node>\n", whole.toString());
		// A depth of 1 stops at the root and leaves out its two children.
		assertEquals("<node >\n</node>\n", rootOnly.toString());

		// The file goes into the given directory and is deleted again.
		new TreeFileWriter(whole, folder.getRoot().getPath() + "/").dumpToTempFile();
		assertEquals(0, folder.getRoot().list().length);
		try {
			new TreeFileWriter(whole, folder.getRoot().getPath() + "/missing/").dumpToTempFile();
			fail("wrote into a missing directory");
		} catch (FileNotFoundException expected) {
		}
	}

	@Test
	public void checkersPassOnTheManagersClustersAndFailOnABrokenOne() {
		LHypothesesManager.checksEnabled = true;
		Cluster cluster = twoLeaves();
		// LHypothesesManager's constructor hands itself to ConsistencyChecker.setManager, so
		// checkAll checks this test's manager.
		new ConsistencyChecker().checkAll();
		new TreeChecker(manager).verify(cluster);

		// Taking the leaf out of the cluster's set alone leaves its group still pointing at it, so
		// the tree and the cluster disagree.
		cluster.getLeaves().remove(cluster.getMostProbableLeaf());

		try {
			new ConsistencyChecker().checkAll();
			fail("checkAll passed a leaf missing from its cluster");
		} catch (AssertionError expected) {
			assertEquals("There are leafs in the tree that are not in the cluster", expected.getMessage());
		}
		try {
			new TreeChecker(manager).verify(cluster);
			fail("verify passed a leaf missing from its cluster");
		} catch (AssertionError expected) {
			assertEquals("Inconsistent leaf information", expected.getMessage());
		}
	}

	@Test
	public void memoryUsageIsLogged() {
		StringWriter out = new StringWriter();
		Logger logger = Logger.getLogger(MemoryUsage.class);
		WriterAppender appender = new WriterAppender(new SimpleLayout(), out);
		// The appender is removed in finally because the logger is shared and outlives this test.
		logger.addAppender(appender);
		logger.setLevel(Level.INFO);
		try {
			new MemoryUsage().logMemoryUsage();
		} finally {
			logger.removeAppender(appender);
		}
		// The exponent characters let a very small percentage printed in scientific notation still
		// match.
		assertTrue(out.toString(), out.toString().matches("INFO - Mem usage: [0-9.]+MB out of [0-9.]+MB \\([0-9.E-]+%\\)\\s*"));
	}
}
