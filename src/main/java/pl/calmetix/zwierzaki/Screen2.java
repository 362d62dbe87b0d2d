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
        ScreenMetrics.animating = true;
        ScreenMetrics.keyRepeat = false;
        ScreenMetrics.repeatKey = 0;
        ScreenMetrics.repeatDelay = 3;
    }
}
