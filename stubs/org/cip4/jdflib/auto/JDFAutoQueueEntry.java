package org.cip4.jdflib.auto;

/**
 * Stand-in for the JDF library's queue entry (the library is not served here): only the status
 * values of a queue entry, by their JDF names.
 */
public class JDFAutoQueueEntry {

    /**
     * Here a plain Java enum; in JDFLib it is a ValuedEnum class.
     */
    public enum EnumQueueEntryStatus {
        Waiting, Running, Held, Suspended, Completed, Aborted, Removed;

        /** @return the status of the JDF name, or null for an unknown one */
        public static EnumQueueEntryStatus getEnum(String name) {
            for (EnumQueueEntryStatus status : values()) {
                if (status.name().equals(name)) {
                    return status;
                }
            }
            return null;
        }
    }
}
