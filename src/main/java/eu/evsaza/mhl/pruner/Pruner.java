package eu.evsaza.mhl.pruner;

/**
 * Limits the hypotheses that a manager keeps; made by the implementation's PrunerFactory.
 */
public interface Pruner {
}
