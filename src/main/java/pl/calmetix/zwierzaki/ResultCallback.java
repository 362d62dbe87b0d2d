package pl.calmetix.zwierzaki;

/**
 * Interface for receiving results from screen items.
 */
public interface ResultCallback {
	
	/**
	 * Called when an item is chosen.
	 * 
	 * @param sender The item
	 */
	public void onResult(MenuItem sender);
}
