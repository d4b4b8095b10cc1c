package com.elvorix.mob;

import com.elvorix.config.ScalingRules;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;

/**
 * Caches the static level floor per chunk section. For a given position, this
 * is {@code max(dimensionMinLevel, biomeMinLevel, structureMinLevel...)}.
 *
 * <p>Entries expire after {@link #TTL_MS}; the whole cache is dropped once it
 * reaches {@link #MAX_ENTRIES}.
 */
public final class AreaLevelCache {

    private static final long TTL_MS = 30_000L;
    private static final int MAX_ENTRIES = 8192;

    /**
     * Coordinates >> 4 give 16-block cells. The shift rounds negatives down, so x = -1 falls in
     * cell -1, not 0.
     */
    private record Key(ResourceLocation dim, int chunkX, int chunkZ, int sectionY) {}
    private record Entry(int floor, long expiresAt) {}

    private static final Map<Key, Entry> CACHE = new ConcurrentHashMap<>();

    private AreaLevelCache() {}

    /**
     * Returns the static level floor for the chunk section containing
     * {@code pos}: dimension min, biome min and any structures covering the
     * position.
     */
    public static int floorAt(ServerLevel level, BlockPos pos) {
        Key key = new Key(
                level.m_46472_().m_135782_(),
                pos.m_123341_() >> 4,
                pos.m_123343_() >> 4,
                pos.m_123342_() >> 4
        );

        long now = System.currentTimeMillis();
        Entry cached = CACHE.get(key);
        // Stale entries are not removed here. They are overwritten when the floor is recomputed
        // below.
        if (cached != null && cached.expiresAt() > now) {
            return cached.floor();
        }

        int floor = computeFloor(level, pos);
        // Dropping everything at the cap keeps memory bounded without tracking per-entry age.
        if (CACHE.size() >= MAX_ENTRIES) {
            CACHE.clear();
        }
        CACHE.put(key, new Entry(floor, now + TTL_MS));
        return floor;
    }

    /** Drops every cached entry. */
    public static void clear() {
        CACHE.clear();
    }

    /**
     * The floor is computed at the exact position but cached for the whole section. Other
     * positions in that section reuse this result until it expires.
     */
    private static int computeFloor(ServerLevel level, BlockPos pos) {
        ScalingRules rules = ScalingRules.get();
        int floor = rules.dimensionMinLevel(level.m_46472_().m_135782_());
        Optional<ResourceKey<Biome>> biomeKey = level.m_204166_(pos).m_203543_();
        if (biomeKey.isPresent()) {
            floor = Math.max(floor, rules.biomeMinLevel(biomeKey.get().m_135782_()));
        }
        return Math.max(floor, MobScaler.structureMinAt(level, pos, rules));
    }
}
