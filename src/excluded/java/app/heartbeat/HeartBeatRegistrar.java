package app.heartbeat;

import F2.c_2;

/**
 * Registrar for the Heartbeat controller.
 *
 * @hide
 */
public class HeartBeatRegistrar {
    /** Constructor. */
    public HeartBeatRegistrar() {}

    /**
     * Component class to register Heart beat dependencies.
     *
     * @hide
     */
    public static c_2<?> getComponent() {
        // The observer overrides nothing; flushAsync only checks that some observer is present.
        return c_2.l(
                new HeartBeatObserver() {},
                HeartBeatObserver.class);
    }
}
