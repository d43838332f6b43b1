package eu.evsaza.mhl.lisbonimpl;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Used to create maps the implementation of which must be easily changed.
 */
public class MapFactory {
	private static final Logger log = Logger.getLogger(MapFactory.class);
	/**
	 * Creates an empty map.
	 */
	public static <K,V> Map<K,V> newMap() {
		// LinkedHashMap orders its elements depending on the insertion order
		return new LinkedHashMap<K,V>();
	}
	/**
	 * The copy keeps the original's iteration order; keys and values are shared.
	 */
	public static <K,V> Map<K,V> copyMap(Map<K, V> original) {
		return new LinkedHashMap<K,V>(original);
	}


}
