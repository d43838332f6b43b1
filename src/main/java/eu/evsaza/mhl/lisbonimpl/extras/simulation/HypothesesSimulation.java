/*
 * Stress-tests LHypothesesManager with random data: each generation, run picks up to
 * eventsPerGeneration events known to the DefaultWatcher and asks the manager to generate
 * hypotheses through an anonymous generator that creates fresh random events. The generator
 * records each new event's source events in pendingProvenance. A second watcher moves that entry
 * into eventProvenance when the manager announces the event, and drops it on removal or
 * confirmation. validateCluster then checks every cluster against this provenance.
 * pendingProvenance and generatedEvents are created by run, so the generator must not be invoked
 * before run has set them.
 */
package eu.evsaza.mhl.lisbonimpl.extras.simulation;

import eu.evsaza.mhl.Event;
import eu.evsaza.mhl.Fact;
import eu.evsaza.mhl.Hypothesis;
import eu.evsaza.mhl.Watcher;
import eu.evsaza.mhl.generator.GeneratedHypotheses;
import eu.evsaza.mhl.generator.HypothesesGenerator;
import eu.evsaza.mhl.lisbonimpl.ClusterDumper;
import eu.evsaza.mhl.lisbonimpl.Cluster;
import eu.evsaza.mhl.lisbonimpl.Constraint;
import eu.evsaza.mhl.lisbonimpl.EventGroup;
import eu.evsaza.mhl.lisbonimpl.LHypothesesManager;
import eu.evsaza.mhl.lisbonimpl.extras.visualization.ClusterVisualizer;
import eu.evsaza.mhl.lisbonimpl.extras.visualization.HypothesesVisualizer;
import eu.evsaza.mhl.lisbonimpl.generator.LGeneratedHypotheses;
import eu.evsaza.mhl.lisbonimpl.generator.LGeneratedHypothesis;
import eu.evsaza.mhl.lisbonimpl.pruner.BestKPruner;
import eu.evsaza.mhl.lisbonimpl.pruner.CompositePruner;
import eu.evsaza.mhl.lisbonimpl.pruner.TailPruner;
import eu.evsaza.mhl.lisbonimpl.test.DefaultWatcher;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class HypothesesSimulation {
	
	/**
	 * Plain parameter holder with no validation; main fills it through the full constructor.
	 */
	public static class SimulationConfig {
		private long seed;
		private int hypothesesPerGeneration, bestK, tailLength,
			maxEventsPerHypothesis, generations, eventsPerGeneration;
		private boolean visualize;	
		
		public SimulationConfig() {}
		
		public SimulationConfig(long seed, int hypothesesPerGeneration, int bestK,
			int tailLength, int maxEventsPerHypothesis, int generations, int eventsPerGeneration, boolean visualize) 
		{
			this.seed = seed;
			this.hypothesesPerGeneration = hypothesesPerGeneration;
			this.bestK = bestK;
			this.tailLength = tailLength;
			this.maxEventsPerHypothesis = maxEventsPerHypothesis;
			this.generations = generations;
			this.eventsPerGeneration = eventsPerGeneration;
			this.visualize = visualize;
		}
		public int getBestK() {
        	return bestK;
        }
		public void setBestK(int bestK) {
        	this.bestK = bestK;
        }
		public int getTailLength() {
        	return tailLength;
        }
		public void setTailLength(int tailLength) {
        	this.tailLength = tailLength;
        }
		public int getMaxEventsPerHypothesis() {
        	return maxEventsPerHypothesis;
        }
		public void setMaxEventsPerHypothesis(int maxEvents) {
        	this.maxEventsPerHypothesis = maxEvents;
        }
		public int getHypothesesPerGeneration() {
        	return hypothesesPerGeneration;
        }
		public void setHypothesesPerGeneration(int hypothesesPerGeneration) {
        	this.hypothesesPerGeneration = hypothesesPerGeneration;
        }
		public int getGenerations() {
        	return generations;
        }
		public void setGenerations(int generations) {
        	this.generations = generations;
        }
		public long getSeed() {
        	return seed;
        }
		public void setSeed(long seed) {
        	this.seed = seed;
        }
		public int getEventsPerGeneration() {
        	return eventsPerGeneration;
        }
		public void setEventsPerGeneration(int eventsPerGeneration) {
        	this.eventsPerGeneration = eventsPerGeneration;
        }
		public boolean isVisualize() {
        	return visualize;
        }
		public void setVisualize(boolean visualize) {
        	this.visualize = visualize;
        }
	}
	private static final Logger logger = Logger.getLogger(HypothesesSimulation.class);
	private Random random;
	private LHypothesesManager hypothesesManager;
	private HypothesesGenerator generator;
	private DefaultWatcher watcher = new DefaultWatcher();
	/**
	 * Values are the provEvents set passed to generate, shared by every event of that call, and
	 * removedEvent removes entries from them in place.
	 */
	private HashMap<Event, Set<Event>> eventProvenance = new HashMap<Event, Set<Event>>();
	/**
	 * Holds provenance of generated events until the manager reports them through newEvent.
	 */
	private HashMap<Event, Set<Event>> pendingProvenance;
	/**
	 * Per-generation guard: since event equality is generation plus a random id, a repeat here
	 * means an id collision.
	 */
	private HashSet<Event> generatedEvents;
	/**
	 * Stamped into each SimpleEvent so events of different generations never compare equal; run
	 * increments it after each generation.
	 */
	private long generation = 0;
	private SimulationConfig config;
	
	public HypothesesSimulation(SimulationConfig config) {
		this.config = config;
		// All randomness here (ids, weights, event counts, selection) draws from this one seeded
		// generator.
		this.random = new Random(config.getSeed());
		this.hypothesesManager = new LHypothesesManager();
		this.hypothesesManager.register(watcher);
		this.hypothesesManager.setPruner(new CompositePruner().add(new BestKPruner(config.getBestK())).add(new TailPruner(config.getTailLength())));
		
		this.generator = new HypothesesGenerator() {
			// Captured once at construction, whereas maxEventsPerHypothesis is read from config on
			// every call.
			private int hypothesesPerGeneration = config.getHypothesesPerGeneration();
			
			// Builds hypothesesPerGeneration hypotheses, each with 1 to maxEventsPerHypothesis new
			// events and no facts.
			public GeneratedHypotheses generate(Set<Event> provEvents, Set<Fact> provFacts) {
				LGeneratedHypotheses r = new LGeneratedHypotheses();
				for(int i = 0; i < hypothesesPerGeneration; i++) {
					Set<Fact> facts = new HashSet<Fact>();
					Set<Event> events = randomEventSet(config.getMaxEventsPerHypothesis());
					for(Event e : events) {
						// Every new event records the whole input event set of this call as its
						// provenance.
						pendingProvenance.put(e, provEvents);
						if(generatedEvents.contains(e))
							throw new RuntimeException("Repeated generated event");
						else
							generatedEvents.add(e);
					}
					r.add(new LGeneratedHypothesis(random.nextDouble(), events, facts));
				}
				r.normalize();
				return r;
			}
		};
		
		// Keeps eventProvenance in step with the manager and asserts that removed events have left
		// every cluster.
		this.hypothesesManager.register(new Watcher() {
			public void removedEvents(Collection<Event> events) {
				for (Event e : events)
					removedEvent(e);
			}
			// Removing e from every other provenance set lets later containsAll checks stop
			// requiring an event that is gone; this scans all entries on each removal.
			public void removedEvent(Event e) {
				eventProvenance.remove(e);
				for (Set<Event> s : eventProvenance.values()) {
					
					s.remove(e);
					
				}
				for(Cluster c : hypothesesManager.getClusters()) {
					if(c.getEvents().contains(e))
						throw new RuntimeException("Removed an event, but it is still on a cluster (" + c.toString() + ").");
				}
			}
			public void newFacts(Collection<Fact> facts) {
			}
			public void newEvent(Event e) {
				// Only events created by this generator have pending provenance; any other event
				// is ignored.
				if(pendingProvenance.containsKey(e)) {
					eventProvenance.put(e, pendingProvenance.get(e));
					pendingProvenance.remove(e);					
				}
			}
			public void newFact(Fact fact) {
			}
			public void removedFact(Fact fact) {
			}
			public void newEvents(Collection<Event> events) {
				for (Event e : events)
					newEvent(e);
			}
			public void removedFacts(Collection<Fact> facts) {
			}
			// Confirmed events are treated as removals, so they also leave provenance tracking and
			// must be absent from all clusters.
			public void confirmedEvent(Event e) {
				removedEvent(e);
			}
			public void confirmedEvents(Collection<Event> events) {
			    for (Event e : events)
					removedEvent(e);
            }
			public void bestHypothesis(Hypothesis h) {
            }
		});
	}
	
	private Set<Event> randomEventSet(int maxEvents) {
		// Yields 1 to maxEvents, e.g. maxEvents 3 gives 1, 2 or 3 events; maxEvents must be
		// positive or nextInt throws IllegalArgumentException.
		maxEvents = random.nextInt(maxEvents) + 1;
		HashSet<Event> r = new HashSet<Event>();
	    for(int j = 0; j < maxEvents; j++) {
			r.add(createEvent());
		}
	    return r;
	}
	
	private Event createEvent() {
		// Identity is the pair (generation, id), used by equals and hashCode for the HashSet and
		// HashMap lookups above.
		class SimpleEvent implements Event {
			private long id, generation;
			public SimpleEvent(long generation, long id) {
				this.generation = generation;
				this.id = id;
			}
			public long getId() {
				return id;
			}
			/**
			 * If Object.clone throws CloneNotSupportedException, the error is logged with its
			 * first stack frame and null is returned.
			 */
			public Object clone() {
			    try {
			    	return super.clone();
			    } catch (CloneNotSupportedException ex) {
			    logger.error(ex + " at " + ex.getStackTrace()[0].toString());
			    }
			    return null;
            }
            public boolean equals(Object obj) {
            	if (obj == null) {
            		return false;
            	}
            	if (getClass() != obj.getClass()) {
            		return false;
            	}
            	final SimpleEvent other = (SimpleEvent) obj;
            	if (this.generation != other.generation) {
            		return false;
            	}
            	if (this.id != other.id) {
            		return false;
            	}
            	return true;
            }
            public int hashCode() {
            	int hash = 5;
            	// Each long is folded to 32 bits by xoring its halves; e.g. generation 0, id 1
            	// gives 97*5+0=485, then 97*485+1=47046.
            	hash = 97 * hash + (int) (this.generation ^ (this.generation >>> 32));
            	hash = 97 * hash + (int) (this.id ^ (this.id >>> 32));
            	return hash;
            }
		}
		// The id is a random long, not a counter, so uniqueness within a generation rests on the
		// generatedEvents check.
		return new SimpleEvent(generation, random.nextLong());
	}
	
	/**
	 * Returns false at the first cluster that fails validation, true after all generations;
	 * exceptions from the checks propagate.
	 */
	public boolean run() {
		long t = System.currentTimeMillis();
		
		for(int i = 0; i < config.getGenerations(); i++) {
			HashSet<Fact> facts = new HashSet<Fact>();
			Set<Event> events = selectEvents();
			// Reset before generateHypotheses because the generator writes into both during that
			// call.
			pendingProvenance = new HashMap<Event, Set<Event>>();
			generatedEvents = new HashSet<Event>();
			hypothesesManager.generateHypotheses(generator, events, facts);
			for (Cluster c : hypothesesManager.getClusters())
				if (!validateCluster(c))
					return false;
			// In visualize mode this blocks for one byte of standard input, stepping one
			// generation at a time.
			if(config.isVisualize())
				try {
					System.in.read();
				} catch (IOException ex) {
				logger.error(ex + " at " + ex.getStackTrace()[0].toString());
				}
			generation++;
			
			
			
			// Every 1000 generations prints the average generations per second since run began.
			if((i+1) % 1000 == 0) {
				System.out.println((i + 1) / ((System.currentTimeMillis() - t) / 1000.0d));
			}
		}
		return true;
	}
	
	/**
	 * Ignores run's result and reports only timing; the rate reads the clock again after the
	 * elapsed line.
	 */
	public void benchmark() {
		long t = System.currentTimeMillis();
		run();
		long elapsed = System.currentTimeMillis() - t;
		System.out.println("Test took " + elapsed + " millis.");
		System.out.println("Generations per second: " + (config.generations / ((System.currentTimeMillis() - t) / 1000.0d)));
	}
	
	/**
	 * Draws up to eventsPerGeneration distinct events without replacement; e.g. 10 known events
	 * give 4 picks with the default config, 2 known events give both.
	 */
	private Set<Event> selectEvents() {
		int noEvents = config.getEventsPerGeneration();
		HashSet<Event> r = new HashSet<Event>();
		List<Event> events = new LinkedList<Event>(watcher.getEvents());
		// Sorting by hash code makes the picks for a given seed depend on the events rather than
		// on the watcher's iteration order, except among equal hash codes, which the stable sort
		// leaves in input order.
		Collections.sort(events, new Comparator<Event>() {
			public int compare(Event a, Event b) {
				return Integer.compare(a.hashCode(), b.hashCode());
			}
		});
		while(!events.isEmpty() && noEvents-- > 0) {
			int selected = random.nextInt(events.size());
			r.add(events.get(selected));
			// An int argument, so this removes by index, keeping each event from being picked
			// twice.
			events.remove(selected);
		}
		return r;
	}
	
	/**
	 * Checks, in order: provenance inside the cluster, provenance inside the best hypothesis, no
	 * event shared with another cluster, and no constraint whose event groups are all empty.
	 */
	private boolean validateCluster(Cluster c) {
		Set<Event> cEvents = c.getEvents();
		//check provenance is contained within cluster
		for(Event e : cEvents) {
			if(!cEvents.containsAll(eventProvenance.get(e))) {
				logger.fatal("An event depends upon another which is not in the same cluster.");
				return false;
			}
		}
		
		// Every event of the best hypothesis must have all its source events in that hypothesis
		// too.
		Set<Event> allEvents = hypothesesManager.getBestHypothesis().getEvents().keySet();
		for(Event e : allEvents)
			if(!allEvents.containsAll(eventProvenance.get(e)))
				return false;
		
		//check that no other cluster contains events from cluster
		for(Cluster c2 : hypothesesManager.getClusters()) {
			if(!c2.equals(c)) {
				// A true result means c and c2 had at least one event in common.
				if(cEvents.removeAll(c2.getEvents()))
					throw new RuntimeException("An event is on 2 clusters.");
			}
		}
		
		
		//fail on any constraint whose event groups are all empty
		for(Constraint ct : c.getConstraints()) {
			// Stays true only if every event group of the constraint is empty; the cluster is
			// dumped before throwing.
			boolean empty = true;
			for(EventGroup eg : ct.getEventGroups()) {
				if(!eg.getEvents().isEmpty()) {
					empty = false;
					break;
				}
			}
			if(empty) {
				System.out.println(ClusterDumper.dumpCluster(c));
				throw new RuntimeException("Empty constraint.");
			}
		}
		
		return true;
	}
	
	/**
	 * Exposes the manager so the visualizers in main can show its clusters.
	 */
	public LHypothesesManager getManager() {
		return this.hypothesesManager;
	}

	/**
	 * Uses seed 58634, 5 hypotheses per generation, bestK 6, tail 8, up to 3 events per
	 * hypothesis, 10000 generations, 4 selected events per generation and no visualization, so the
	 * benchmark branch runs.
	 */
	public static void main(String[] args) {	
		BasicConfigurator.configure();
		Logger.getLogger("eu.evsaza.mhl").setLevel(Level.ERROR);
		
		SimulationConfig sc = new SimulationConfig(58634, 5, 6, 8, 3, 10000, 4, false);
		
		HypothesesSimulation h = new HypothesesSimulation(sc);						
		
		// The visual path opens the windows before run so they show the manager's clusters, then
		// reports pass or fail.
		if(sc.isVisualize()) {
		ClusterVisualizer v = new ClusterVisualizer(h.getManager());
		
		v.setVisible(true);
		v.getLeafVisualizer().setVisible(true);

        HypothesesVisualizer hypothesesVisualizer = new HypothesesVisualizer(h.getManager().getClusters());
        hypothesesVisualizer.setVisible(true);
        
		if(h.run()) {
			System.out.println("Test finished.");
		} else
			System.err.println("TEST FAILED!");		
		} else {
			h.benchmark();
		}
	}

}
