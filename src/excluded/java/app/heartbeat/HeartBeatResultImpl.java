/*
 * Immutable value that holds a user agent and its list of used date strings, read by the
 * controller when it builds the heartbeat payload. Equality and hashing both use the two fields,
 * so two results match only when the agents and the date lists are equal.
 */
package app.heartbeat;

import java.util.List;

/**
 * Heartbeat data model class object that consists of a list of date strings and a
 * agent string.
 *
 * @hide
 */
final class HeartBeatResultImpl extends HeartBeatResult {

    private final String userAgent;
    private final List<String> usedDates;

    /**
     * Default constructor.
     */
    HeartBeatResultImpl(String userAgent, List<String> usedDates) {
        // Both arguments are rejected when null, so equals, hashCode and toString can dereference
        // the fields without checks.
        if (userAgent == null) {
            throw new NullPointerException("Null userAgent");
        }
        this.userAgent = userAgent;
        if (usedDates == null) {
            throw new NullPointerException("Null usedDates");
        }
        this.usedDates = usedDates;
    }

    @Override
    public List<String> getUsedDates() {
        return usedDates;
    }

    @Override
    public String getUserAgent() {
        return userAgent;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Compares with any HeartBeatResult through its getters, not only with this class.
        if (o instanceof HeartBeatResult) {
            HeartBeatResult that = (HeartBeatResult) o;
            return userAgent.equals(that.getUserAgent()) && usedDates.equals(that.getUsedDates());
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= userAgent.hashCode();
        h *= 1000003;
        h ^= usedDates.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "HeartBeatResult{" + "userAgent=" + userAgent + ", " + "usedDates=" + usedDates
                + "}";
    }
}
