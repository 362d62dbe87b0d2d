package pl.calmetix.zwierzaki;

public final class ResetScreen extends DefaultScreen {
    /**
     * Back dismisses the screen and runs one update straight away instead of on the next frame.
     */
    public final void onBack() {
        this.onLeave();
        this.onEnter();
    }
}
