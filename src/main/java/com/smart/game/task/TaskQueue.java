/*
 * Runs NamedTasks on a fixed set of daemon worker threads started in the constructor, taking them
 * from the pending list in FIFO order. Every access to pending and running is guarded by the
 * private lock, which idle workers wait on and enqueue notifies. A task moves to running when a
 * worker takes it and leaves running when it ends, normally or by throwing, so find sees it in
 * both phases.
 */
package com.smart.game.task;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 在自己的工作线程上按先后顺序执行 NamedTask。
 * 内部只在私有的 lock 上等待/唤醒：调用者可以把队列对象本身当作监视器使用。
 */
public class TaskQueue {
    private static final String TAG = "TaskQueue";
    private final Object lock = new Object();
    private final LinkedList<NamedTask> pending = new LinkedList<>();
    private final List<NamedTask> running = new ArrayList<>();

    /**
     * With 1 worker, tasks run strictly one after another; with more, they start in order but may
     * overlap; with 0, no thread starts and queued tasks never run.
     */
    public TaskQueue(int workers) {
        for (int i = 0; i < workers; i++) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    work();
                }
            }, "TaskQueue-" + i);
            thread.setDaemon(true);
            thread.start();
        }
    }

    public void enqueue(NamedTask task) {
        synchronized (lock) {
            pending.addLast(task);
            // One notify is enough because each enqueue adds exactly one task, and it wakes one
            // waiting worker.
            lock.notify();
        }
    }

    /**
     * 返回标签为 tag 的排队中或正在执行的任务，没有时返回 null。
     */
    public NamedTask find(String tag) {
        synchronized (lock) {
            for (NamedTask task : running) {
                // A null tag never matches, so find(null) returns null even when untagged tasks
                // exist.
                if (tag != null && tag.equals(task.getTag())) {
                    return task;
                }
            }
            for (NamedTask task : pending) {
                if (tag != null && tag.equals(task.getTag())) {
                    return task;
                }
            }
            return null;
        }
    }

    private void work() {
        while (true) {
            NamedTask task;
            synchronized (lock) {
                while (pending.isEmpty()) {
                    try {
                        // An interrupt ends this worker thread for good.
                        lock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                task = pending.removeFirst();
                running.add(task);
            }
            try {
                task.run();
            } catch (Throwable e) {
                Log.e(TAG, "task " + task.getTag() + " failed", e);
            } finally {
                synchronized (lock) {
                    running.remove(task);
                }
            }
        }
    }
}
