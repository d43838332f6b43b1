package eu.evsaza.mhl.generator;

/**
 * One generated alternative; made by the implementation's Factory.
 */
public interface GeneratedHypothesis {
}
