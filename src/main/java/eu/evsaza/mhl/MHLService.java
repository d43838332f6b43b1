package eu.evsaza.mhl;

/**
 * Entry point of an implementation.
 */
public interface MHLService {

	public Factory getFactory();
}
