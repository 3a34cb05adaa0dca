package app.heartbeat;

import com.google.android.gms.tasks.Task;

/**
 * Interface to support the HeartBeat header generation.
 *
 * @hide
 */
public interface HeartBeatHeaderProvider {
    /**
     * Get a Heartbeat header.
     *
     * @return a task with the Heartbeat header.
     */
    Task<String> getHeartBeatHeader();
}
