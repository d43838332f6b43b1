package eu.evsaza.mhl;

/**
 * A fact of the caller's own type. Facts are kept in sets and maps, so equals and hashCode must
 * be implemented.
 */
public interface Fact {
}
