/*
 * Checks TaskQueue with one worker. A task blocked on a latch keeps the worker busy, so find() can
 * be asserted while that task runs and a second task is held behind it. find() must also return a
 * task that is still waiting in the queue. Latches pass control between the test thread and the
 * worker, and a copy-on-write list records the run order.
 */
package com.smart.game.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** What CocosJsBridge rests on: one worker in FIFO order, and find() sees a task while it waits in the queue or runs. */
public class TaskQueueTest {
    @Test
    public void findSeesQueuedAndRunningTasksWhichRunInOrder() throws Exception {
        final TaskQueue queue = new TaskQueue(1);
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        // Counts down once per task, so a successful await means both init and next have finished.
        final CountDownLatch done = new CountDownLatch(2);
        final List<String> ran = new CopyOnWriteArrayList<>();
        NamedTask init = new NamedTask("init") {
            @Override
            protected void execute() {
                started.countDown();
                try {
                    release.await();
                } catch (InterruptedException ignored) {
                }
                ran.add("init");
                done.countDown();
            }
        };
        // The name is null, and find is only ever called with "init", so this task must never be
        // the one returned.
        NamedTask next = new NamedTask(null) {
            @Override
            protected void execute() {
                ran.add("next");
                done.countDown();
            }
        };
        queue.enqueue(init);
        // Waiting here ensures init is already on the worker, not still queued, before next is
        // added and find is checked.
        assertTrue(started.await(5, TimeUnit.SECONDS));
        queue.enqueue(next);
        assertSame(init, queue.find("init")); // running
        release.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("init", "next"), ran);
        // The task may stay findable briefly after execute returns, so this polls up to 100 times
        // at 20 ms intervals (2 s) before asserting it is gone.
        for (int i = 0; i < 100 && queue.find("init") != null; i++) {
            Thread.sleep(20);
        }
        assertNull(queue.find("init"));

        final CountDownLatch block = new CountDownLatch(1);
        queue.enqueue(new NamedTask(null) {
            @Override
            protected void execute() {
                try {
                    block.await();
                } catch (InterruptedException ignored) {
                }
            }
        });
        NamedTask queued = new NamedTask("init") {
            @Override
            protected void execute() {
            }
        };
        queue.enqueue(queued);
        assertSame(queued, queue.find("init")); // queued behind a running task
        // Releases the blocking task so the worker is not left parked after the test.
        block.countDown();
    }
}
