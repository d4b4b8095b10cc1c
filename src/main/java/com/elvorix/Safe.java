package com.elvorix;

/**
 * Fault isolation so one feature can't break the rest of the game.
 *
 * <p>{@link #run} wraps a piece of work: if the body throws, the error is
 * logged (once per feature, so the log is not spammed) and the game carries
 * on; that one feature is simply skipped.
 */
public final class Safe {

    /**
     * Static utility, never instantiated.
     */
    private Safe() {
    }

    // Log each failing feature once so a hot hook can't flood the log.
    private static final java.util.Set<String> REPORTED = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /**
     * Runs {@code action}, swallowing and logging any error instead of
     * propagating it.
     *
     * @param feature short name of the system, e.g. "loot injection"
     * @param action the work to attempt
     */
    public static void run(String feature, Runnable action) {
        try {
            action.run();
        } catch (VirtualMachineError vme) {
            // Every other error, including non-VM Errors, is swallowed below.
            throw vme; // never swallow the JVM dying
        } catch (Throwable t) {
            // add() is true only the first time a name is seen, so features sharing a name share
            // one log entry. The concurrent set tolerates hooks on different threads.
            if (REPORTED.add(feature)) {
                org.slf4j.LoggerFactory.getLogger("elvorix").error(
                        "[RPG Leveling] '" + feature + "' failed and was skipped so the game keeps "
                                + "running. Please send this error to the mod author. "
                                + "(Logged once per feature.)", t);
            }
        }
    }
}
