/*
 * Adds bleed to mobs that a server player hits in melee while holding a bleeding weapon in the
 * main hand. A hit that passes the weapon's chance roll adds its amount to the mob's meter after
 * drain since the last hit is applied. Reaching BleedMeter.MAX adds burst damage to this hit and
 * empties the meter, which is stored as attached data under ElvoRix.BLEED.
 */
package com.elvorix;

import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/**
 * Fills the bleed meter of mobs hit directly by a player's bleeding weapon;
 * a full meter bursts for extra damage.
 */
public class BleedEvents {

    /** Deal this fraction of the max health on a full meter. */
    public static final float BURST_FRACTION = 0.15F;

    /**
     * Runs after handlers of higher priority, so the damage read below already includes their
     * changes.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public void onDamage(LivingDamageEvent.Pre event) {
        Safe.run("BleedEvents.onDamage", () -> {
            if (!(event.getEntity() instanceof Mob mob)) return;
            DamageSource source = event.getSource();
            // Requiring the direct entity to be the player skips arrows and other projectiles the
            // player owns.
            if (!(source.getEntity() instanceof ServerPlayer player)
                    || source.getDirectEntity() != player) return;

            BleedWeapons.Bleed bleed = BleedWeapons.of(player.getMainHandItem());
            if (bleed == null) return;
            if (event.getNewDamage() <= 0) return; // no damage dealt
            // nextFloat is in [0, 1), so a chance of 0.20 lets about one hit in five through.
            if (ThreadLocalRandom.current().nextFloat() >= bleed.chance()) return;

            long now = mob.level().getGameTime();
            BleedMeter meter = mob.getExistingDataOrNull(ElvoRix.BLEED);
            // Example: 90 points stored at tick 1000 and a hit at tick 1100: 100 ticks drain 10
            // points, leaving 80, and adding 25 gives 105, which bursts.
            int points = (meter == null ? 0 : meter.current(now)) + bleed.amount();
            if (points >= BleedMeter.MAX) {
                // A mob with 20 max health takes 20 × 0.15 = 3.0 extra damage.
                float burst = mob.getMaxHealth() * BURST_FRACTION;
                event.setNewDamage(event.getNewDamage() + burst);
                points = 0;
                player.sendSystemMessage(Component
                        .literal(String.format(Locale.ROOT, "Bleed burst! +%.1f damage", burst))
                        .withStyle(ChatFormatting.DARK_RED), true);
            } else {
                player.sendSystemMessage(Component.literal("Bleed " + points + "/" + BleedMeter.MAX)
                        .withStyle(ChatFormatting.RED), true);
            }
            // Stamping now as lastTick restarts the drain from this hit; after a burst the stored
            // value is 0.
            mob.setData(ElvoRix.BLEED, new BleedMeter(points, now));
        });
    }
}
