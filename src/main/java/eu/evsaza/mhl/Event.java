package eu.evsaza.mhl;

/**
 * An event of the caller's own type. Events are kept in sets and maps, so equals and hashCode
 * must be implemented.
 */
public interface Event {
}
