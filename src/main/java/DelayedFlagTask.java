/**
 * After a five-second sleep, sets the owner's backlightOff flag and clears lightsOffTaskRunning;
 * an interruption leaves both flags unchanged.
 */
final class DelayedFlagTask implements Runnable {
    private MainCanvas owner;

    DelayedFlagTask(MainCanvas owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            Thread.sleep(5000);
            this.owner.backlightOff = true;
            this.owner.lightsOffTaskRunning = false;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
