/*
 * Routes the SDK's messages to one java.util.logging logger named mediation, at four levels, plus
 * severe with a throwable.
 */
package com.unity3d.mediation.logger;

import java.util.logging.Level;

/**
 * The SDK's log, written through java.util.logging.
 */
public final class Logger {
    /**
     * At the default INFO level, finer and fine messages are dropped unless a lower level and
     * handler are configured.
     */
    private static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger("mediation");

    private Logger() {
    }

    public static void finer(String message) {
        LOG.finer(message);
    }

    public static void fine(String message) {
        LOG.fine(message);
    }

    public static void info(String message) {
        LOG.info(message);
    }

    public static void warning(String message) {
        LOG.warning(message);
    }

    public static void severe(String message, Throwable throwable) {
        LOG.log(Level.SEVERE, message, throwable);
    }
}
