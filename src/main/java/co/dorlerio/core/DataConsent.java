package co.dorlerio.core;

/**
 * Data consent: the status an SDK holds, and the way it asks for consent.
 */
public class DataConsent {

    /**
     * Every Sdk starts at UNKNOWN.
     */
    public enum Status {
        UNKNOWN,
        OPTED_IN,
        OPTED_OUT
    }

    public enum Type {
        API
    }
}
