package eu.evsaza.mhl.generator;

/**
 * The alternatives that a generator gives; made by the implementation's Factory.
 */
public interface GeneratedHypotheses {
}
