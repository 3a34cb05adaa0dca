package app.heartbeat;

/**
 * Interface to support triggering of the HeartBeat controller.
 *
 * @hide
 */
public interface HeartBeatTrigger {

    /**
     * Enum that defines the type of heart beat.
     *
     * @hide
     */
    public enum HeartBeatType {
        /**
         * COMBINED's 3 is SDK's 1 OR GLOBAL's 2; keep the numbers fixed wherever getValue results
         * are stored or compared.
         */
        NONE(0),
        SDK(1),
        GLOBAL(2),
        COMBINED(3);

        private final int value;

        HeartBeatType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Trigger a Heartbeat update.
     *
     * @return the result type.
     */
    HeartBeatType triggerHeartBeat(String userAgent);
}
