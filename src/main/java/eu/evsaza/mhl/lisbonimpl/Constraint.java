package eu.evsaza.mhl.lisbonimpl;

import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Represents a constraint over a set of EventGroups.
 */
public class Constraint implements Cloneable {
	private static final Logger log = Logger
			.getLogger(Constraint.class);

	/**
	 * Insertion-ordered set; callers change it directly through getEventGroups.
	 */
	private Set<EventGroup> eventGroups;

	public Constraint() {
		eventGroups=SetFactory.newSet();
	}

	/** Returns the EventGroups of the constraint. */
	public Set<EventGroup> getEventGroups() {
		return eventGroups;
	}

	/** 
	 * Returns a new constraint containing its EventGroups plus 
	 * the EventGroups of the argument constraint */
	public Constraint merge(Constraint other) {
		// Neither input is changed; a group present in both appears once.
		Constraint c=new Constraint();
		c.getEventGroups().addAll(getEventGroups());
		c.getEventGroups().addAll(other.getEventGroups());
		return c;
	}

	public Constraint copy() {
		try {
			// clone is shallow, so the set is replaced: membership changes independently while
			// EventGroup objects stay shared.
			Constraint copy=(Constraint)super.clone();
			copy.eventGroups=SetFactory.copySet(eventGroups);
			return copy;
		} catch (CloneNotSupportedException e) {
			// This cannot happen
			e.printStackTrace();
			return null;
		}
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException  {
		// clone and copy give the same result.
		return copy();
	}
}
