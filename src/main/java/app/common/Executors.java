/*
 * Hands out three shared executors. Update checks and profile syncs each get their own single
 * thread, so requests of one kind run one at a time in submit order. Other work goes to a cached
 * pool that grows as needed.
 */
package app.common;

import java.util.concurrent.Executor;

/**
 * The background executors of the app's requests
 */
public class Executors
{
    private static final Executor updates = java.util.concurrent.Executors.newSingleThreadExecutor();
    private static final Executor sync = java.util.concurrent.Executors.newSingleThreadExecutor();
    private static final Executor shared = java.util.concurrent.Executors.newCachedThreadPool();

    public static Executor forUpdateCheck()
    {
        return updates;
    }

    public static Executor forProfileSync()
    {
        return sync;
    }

    public static Executor getExecutor()
    {
        return shared;
    }
}
