package eu.evsaza.mhl.lisbonimpl;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Used to create sets the implementation of which must be easily changed.
 */
public class SetFactory {
	private static final Logger log = Logger.getLogger(SetFactory.class);
	/**
	 * Creates an empty set.
	 */
	public static <T> Set<T> newSet() {
		// LinkedHashSet orders its elements depending on the insertion order
		return new LinkedHashSet<T>();
	}
	/**
	 * The copy keeps the collection's iteration order and drops duplicates; elements are shared.
	 */
	public static <T> Set<T> copySet(Collection<T> original) {
		return new LinkedHashSet<T>(original);
	}
	
	
}
