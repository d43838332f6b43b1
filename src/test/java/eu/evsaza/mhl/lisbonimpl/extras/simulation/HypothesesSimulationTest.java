package eu.evsaza.mhl.lisbonimpl.extras.simulation;

import static org.junit.Assert.assertTrue;

import eu.evsaza.mhl.lisbonimpl.LHypothesesManager;

import org.junit.After;
import org.junit.Test;

public class HypothesesSimulationTest {

	/**
	 * checksEnabled is a static flag, so it is reset after each test to keep later tests in the
	 * same JVM from running with checks on.
	 */
	@After
	public void checksOff() {
		LHypothesesManager.checksEnabled = false;
	}

	@Test
	public void everyEventStaysWithTheEventsItCameFrom() {
		LHypothesesManager.checksEnabled = true;
		// main's configuration, for 1000 generations: far enough to meet hash codes whose
		// difference overflows an int.
		HypothesesSimulation simulation = new HypothesesSimulation(
				new HypothesesSimulation.SimulationConfig(58634, 5, 6, 8, 3, 1000, 4, false));
		assertTrue(simulation.run());
	}
}
