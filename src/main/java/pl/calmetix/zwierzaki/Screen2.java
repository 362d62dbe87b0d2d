package pl.calmetix.zwierzaki;

public abstract class Screen2 extends Component {
    public Screen2() {
        super();
    }
    public Screen2(int width, int height) {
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
