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
    public abstract void onPause();

    @Override
    public abstract void onBack();

    /**
     * Restores defaults: animation on, no repeat key, repeat delay 3.
     */
    public static void resetGameState() {
        GameLoop.inputBlocked = true;
        GameLoop.keyRepeat = false;
        GameLoop.repeatKey = 0;
        GameLoop.repeatDelay = 3;
    }
}
