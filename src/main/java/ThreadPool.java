/*
 * Starts a fixed number of WorkerThread instances at construction and feeds them tasks through one
 * shared Vector. submit appends a task under the Vector's lock and notifies one waiting thread;
 * workers reach the queue through getTasks.
 */
import java.util.Vector;

public final class ThreadPool {
    private final Vector tasks = new Vector();
    private final WorkerThread[] workers;

    public ThreadPool(int workerCount) {
        this.workers = new WorkerThread[workerCount];
        for (int i = 0; i < workerCount; i++) {
            this.workers[i] = new WorkerThread(this);
            this.workers[i].start();
        }
    }

    public final void submit(Runnable task) {
        synchronized (this.tasks) {
            this.tasks.addElement(task);
            this.tasks.notify();
        }
    }

    static Vector getTasks(ThreadPool pool) {
        return pool.tasks;
    }
}
