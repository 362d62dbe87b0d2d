package pl.calmetix.zwierzaki;

public interface Stepper {
	/**
	 * Receives the object groups, per-pair contact slots and the shared contact list they add to.
	 */
	public abstract void step(ObjectList[] groups, Contact[][] pairContacts, Contact[] contactList);
}
