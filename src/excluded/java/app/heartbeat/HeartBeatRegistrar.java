package app.heartbeat;

import com.google.firebase.components.Component;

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
    public static Component<?> getComponent() {
        // The observer overrides nothing; flushAsync only checks that some observer is present.
        return Component.intoSet(
                new HeartBeatObserver() {},
                HeartBeatObserver.class);
    }
}
