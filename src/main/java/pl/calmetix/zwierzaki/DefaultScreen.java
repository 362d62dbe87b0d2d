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
	
	public void onTouchDown(int x, int y) {}
	
	public void onTouchUp(int x, int y) {}
	
	public void onTouchMove(int fromX, int toX) {}
	
	public void onTouchCancel(int fromX, int toX) {}
	
	/**
	 * Gets the type value from the application's engine.
	 * @return Screen type constant
	 */
	@Override
	public final int getType() {
		// Every DefaultScreen reports the game view's width, and subclasses can't override it
		// because the method is final.
		return GameApp.loop.view.width;
	}
	
	/**
	 * Gets the kind value from the application's engine.
	 * @return Screen kind constant
	 */
	@Override
	public final int getKind() {
		return GameApp.loop.view.height;
	}
}
