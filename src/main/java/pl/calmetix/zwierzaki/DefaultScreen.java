package pl.calmetix.zwierzaki;

/**
 * Base class for game screens with default event handlers.
 */
public class DefaultScreen extends Screen {
	
	/** Called when this screen is set as the current screen */
	public void onEnter() {}
	
	/**
	 * No-op hooks; subclasses override only the events they need.
	 */
	public void onResume(int i) {}
	
	/** Called when another screen replaces this one */
	public void onLeave() {}
	
	public void onPause(int i) {}
	
	public void onSizeChanged(int width, int height) {}
	
	public void onTouchPressed(int x, int y) {}
	
	public void onTouchMove(int x, int y) {}
	
	public void onTouchReleased(int x, int y) {}
	
	/**
	 * Gets the width of the application's game view.
	 * @return Screen width
	 */
	@Override
	public final int getWidth() {
		// Every DefaultScreen reports the game view's width, and subclasses can't override it
		// because the method is final.
		return GameApp.loop.view.width;
	}
	
	/**
	 * Gets the height of the application's game view.
	 * @return Screen height
	 */
	@Override
	public final int getHeight() {
		return GameApp.loop.view.height;
	}
}
