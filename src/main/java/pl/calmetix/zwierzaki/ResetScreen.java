package pl.calmetix.zwierzaki;

public final class ResetScreen extends DefaultScreen {
    /**
     * Back leaves the screen and enters it again straight away.
     */
    public final void onBack() {
        this.onLeave();
        this.onEnter();
    }
}
