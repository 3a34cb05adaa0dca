package app.heartbeat;

import O1.l_2;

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
    l_2<String> getHeartBeatHeader();
}
