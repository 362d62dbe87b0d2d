/*
 * A game variant whose isLicensed runs the supplied task, if one was given, each time the
 * inherited check returns true, and then passes that result on.
 */
package pl.calmetix.zwierzaki;

final class DelayedGame extends AnimalAttackGame {
	private Runnable mockEndTask;

	DelayedGame(Runnable mockEndTask) {
		this.mockEndTask = mockEndTask;
	}

	@Override
	final public boolean isLicensed() {
		boolean licensed = super.isLicensed();
		if (licensed == true && mockEndTask != null) {
			mockEndTask.run();
		}
		return licensed;
	}
}
