/*
 * Wraps a task so that while it runs, the given name plus an underscore and its start time in
 * milliseconds is kept in the shared RUNNING_THREADS set, and is removed when the task returns.
 */
package vpn;

import java.util.Collections;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class NamedThread extends Thread {

    private static final Set RUNNING_THREADS = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    public NamedThread(final Runnable task, final String name) {
        super(new Runnable() {
            @Override
            public void run() {
                String threadName = name + "_" + new Date().getTime();
                RUNNING_THREADS.add(threadName);
                task.run();
                RUNNING_THREADS.remove(threadName);
            }
        });
    }
}
