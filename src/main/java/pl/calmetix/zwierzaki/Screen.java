package pl.calmetix.zwierzaki;

import java.util.Vector;

/**
 * Represents a screen in the game with a collection of menu items.
 * Provides functionality for managing items and handling screen-level events.
 */
public class Screen {

	/** The listener that receives result callbacks from items on this screen */
	public ResultCallback listener;

	/** The collection of items displayed on this screen */
	public Vector items;

	/**
	 * Adds an item to this screen.
	 * Automatically initializes the items collection if it doesn't exist.
	 * 
	 * @param item The item to add to this screen
	 */
	public final void addItem(MenuItem item) {
		// Created on first use, so items stays null until the first addItem. The find methods read
		// it without a null check.
		if (this.items == null) {
			this.items = new Vector();
		}
		this.items.add(item);
	}

	/** Returns the screen width; 0 by default. */
	public int getWidth() {
		return 0;
	}

	/**
	 * Finds the first item with the specified type.
	 * 
	 * @param type The type identifier to search for
	 * @return The found item, or null if no item matches
	 */
	public final MenuItem findItemByType(int type) {
		// Linear scan; when several items share a type, the first one wins.
		for (int i = 0; i < this.items.size(); i++) {
			MenuItem item = (MenuItem) this.items.get(i);
			if (item.type == type) {
				return item;
			}
		}
		return null;
	}

	/** Returns the screen height; 0 by default. */
	public int getHeight() {
		return 0;
	}

	/**
	 * Finds an item of type 4 by its value.
     * 
	 * @param value The value to search for
	 * @return The found item, or null if no item matches
	 */
	public final MenuItem findButtonByValue(int value) {
		for (int i = 0; i < this.items.size(); i++) {
			MenuItem item = (MenuItem) this.items.get(i);
			// Both the type and the value must match.
			if (item.type == 4 && item.value == value) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Checks if this screen is the current screen in the {@link pl.calmetix.zwierzaki.ScreenManager}.
	 * 
	 * @return true if this screen is current, false otherwise
	 */
	public final boolean isCurrent() {
		// Requires ScreenManager.instance to be set.
		return ScreenManager.instance.current == this;
	}

	/**
	 * Fires the default action for this screen:
	 * the first item of type 4, otherwise the first item of type 3.
	 */
	public final void fireDefault() {
		// Type 4 takes precedence over type 3. With neither present nothing is fired; with one
		// present, listener must be set.
		MenuItem item = this.findItemByType(4);
		if (item != null) {
			this.listener.onResult(item);
		} else {
			item = this.findItemByType(3);
			if (item != null) {
				this.listener.onResult(item);
			}
		}
	}
}
