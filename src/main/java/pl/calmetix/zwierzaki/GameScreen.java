/*
 * Abstract base for the game's screens: subclasses must handle both soft keys, may override the
 * empty onExit hook, and call leaveScreen, which stops GameLoop input and key repeat before
 * exiting.
 */
package pl.calmetix.zwierzaki;

public abstract class GameScreen extends Component {
    public GameScreen() {
        super();
    }
    public GameScreen(int width, int height) {
        super(width, height, (byte) 0);
    }
    public void onExit() {
    }

    @Override
    public abstract void onRightSoftKey();

    @Override
    public abstract void onBack();

    /**
     * Leaves the screen: input blocked, no repeat key, and its onExit after 3 frames (exitDelay).
     */
    public static void leaveScreen() {
        GameLoop.inputBlocked = true;
        GameLoop.keyRepeat = false;
        GameLoop.repeatKey = 0;
        GameLoop.exitDelay = 3;
    }
}
