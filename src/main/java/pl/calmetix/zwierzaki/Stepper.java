package pl.calmetix.zwierzaki;

public interface Stepper {
	/**
	 * Receives the object groups, per-pair contact slots and a shared contact pool.
	 */
	public abstract void step(ObjectList[] groups, Contact[][] pairContacts, Contact[] contactPool);
}
