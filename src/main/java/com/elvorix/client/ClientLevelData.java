/*
 * Keeps the client's copy of level, XP, points, zone minimums and stat entries in static volatile
 * fields, which update overwrites one at a time and which the HUD overlays and stats screen read
 * each frame. It also adds up recent XP gains for the floating popup, with popupStart holding the
 * time of the last gain.
 */
package com.elvorix.client;

import com.elvorix.network.S2CSyncLevelData;

import java.util.List;

/**
 * Holds the latest synced progression snapshot on the client for the HUD and stats UI.
 */
public final class ClientLevelData {
    public static volatile int level = 1;
    public static volatile double xp = 0;
    public static volatile double xpNeeded = 100;
    public static volatile int points = 0;

    public static volatile int zoneLevel = 1;
    public static volatile int dimensionMin = 1;
    public static volatile int biomeMin = 1;
    public static volatile int structureMin = 0;

    /**
     * Starts as an empty immutable list, so readers can iterate before any sync arrives.
     */
    public static volatile List<S2CSyncLevelData.Entry> entries = List.of();

    public static volatile double popupXp = 0;
    public static volatile long popupStart = 0;

    private ClientLevelData() {}

    public static void update(int level, double xp, double xpNeeded, int points, int zoneLevel,
                              int dimensionMin, int biomeMin, int structureMin,
                              List<S2CSyncLevelData.Entry> entries) {
        ClientLevelData.level = level;
        ClientLevelData.xp = xp;
        ClientLevelData.xpNeeded = xpNeeded;
        ClientLevelData.points = points;
        ClientLevelData.zoneLevel = zoneLevel;
        ClientLevelData.dimensionMin = dimensionMin;
        ClientLevelData.biomeMin = biomeMin;
        ClientLevelData.structureMin = structureMin;
        ClientLevelData.entries = entries;
    }

    /** Buffers a floating XP gain amount. */
    public static void addXpPopup(double amount) {
        long now = System.currentTimeMillis();
        // Gains within 2000 ms of the previous one are summed. For example, +5 at t=0 and then +3
        // at t=1500 show +8 and restart the timer. A popupStart of 0 means no gain has been
        // recorded yet.
        if (popupStart != 0 && now - popupStart <= 2000) {
            popupXp += amount;
        } else {
            popupXp = amount;
        }
        popupStart = now;
    }
}
