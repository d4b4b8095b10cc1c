package com.elvorix;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.util.ValueIOSerializable;

/**
 * Bleed meter of a mob: up to 100 points that drain one point every
 * {@value #TICKS_PER_POINT} game ticks.
 *
 * <p>Drain is computed lazily from the game time, so the meter never needs to
 * be ticked.
 */
public class BleedMeter implements ValueIOSerializable {

    public static final int MAX = 100;
    public static final int TICKS_PER_POINT = 10; // 2/s

    public int points = 0;
    public long lastTick = 0;

    public BleedMeter() {}

    public BleedMeter(int points, long lastTick) {
        this.points = points;
        this.lastTick = lastTick;
    }

    /** Meter value as of {@code now}. */
    public int current(long now) {
        // Negative elapsed time, with lastTick ahead of now, counts as zero, so the meter never
        // grows by itself.
        long ticks = Math.max(0, now - lastTick);
        long drained = ticks / TICKS_PER_POINT;
        // 50 points read 95 ticks later drain 9, giving 41; the result never goes below 0.
        return (int) Math.max(0, points - drained);
    }

    @Override
    public void serialize(ValueOutput output) {
        output.putInt("points", points);
        // The tick is stored as two int halves.
        output.putInt("last_tick_hi", (int) (lastTick >>> 32));
        output.putInt("last_tick_lo", (int) lastTick);
    }

    @Override
    public void deserialize(ValueInput input) {
        // Stored points are clamped to 0..MAX.
        points = Math.max(0, Math.min(MAX, input.getIntOr("points", 0)));
        long hi = input.getIntOr("last_tick_hi", 0);
        // Masks the low half to unsigned so its sign bit does not spread over the high half.
        long lo = input.getIntOr("last_tick_lo", 0) & 0xFFFFFFFFL;
        lastTick = (hi << 32) | lo;
    }
}
