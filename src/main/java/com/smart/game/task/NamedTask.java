/*
 * Runnable base class that carries an optional tag and routes run to the subclass's execute, which
 * is the form TaskQueue works on.
 */
package com.smart.game.task;

/**
 * 带标签的任务，由 TaskQueue 执行。标签可为 null。
 */
public abstract class NamedTask implements Runnable {
    private final String tag;

    public NamedTask(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    protected abstract void execute();

    @Override
    public void run() {
        execute();
    }
}
