/*
 * Adds up the damage each player deals to each living target and turns that record into XP when
 * the target dies. record() merges hits by player UUID into a map per target. onDeath removes that
 * map and picks the killer plus every resolvable contributor whose total reaches a share of the
 * target's m_21233_ value. It then computes one XP amount from mob level, rarity and dimension,
 * and award() gives that same amount to each recipient. Keys are held weakly, so a target never
 * passed to onDeath does not keep its map reachable.
 */
package com.elvorix.mob;

import com.elvorix.config.MobConfig;
import com.elvorix.config.PlayerConfig;
import com.elvorix.config.ScalingRules;
import com.elvorix.network.NetworkHandler;
import com.elvorix.player.PlayerLevelData;
import com.elvorix.player.PlayerLevelProvider;
import com.elvorix.player.StatModifiers;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Tracks damage dealt by players to each mob so XP can be shared with
 * everyone who actually contributed. Also handles XP awards on mob death —
 * the killer and everyone who exceeded the configured damage threshold each
 * receive the full award.
 */
public final class DamageTracker {

    /**
     * Weak keys let a target's damage map be dropped once nothing else references the entity. The
     * synchronized wrapper guards calls on the outer map.
     */
    private static final Map<LivingEntity, Map<UUID, Float>> DAMAGE =
            Collections.synchronizedMap(new WeakHashMap<>());

    private DamageTracker() {}

    /** Records {@code amount} of damage dealt by {@code attacker} to {@code target}. */
    public static void record(LivingEntity target, Player attacker, float amount) {
        // Non-positive amounts are ignored, so they never create an entry or lower a total.
        if (amount <= 0) return;
        // Totals add up per attacker UUID, e.g. hits of 4 and 6 leave 10.
        DAMAGE.computeIfAbsent(target, k -> new HashMap<>())
                .merge(attacker.m_20148_(), amount, Float::sum);
    }

    /** Awards XP to every player who contributed enough damage to the dying mob. */
    public static void onDeath(LivingEntity mob, DamageSource source) {
        MinecraftServer server = mob.m_20194_();
        if (server == null) return;

        // The map is removed rather than read, so each death is counted once and the entry is
        // freed.
        Map<UUID, Float> contributions = DAMAGE.remove(mob);
        // A set, so a killer who also passed the threshold gets one award, not two.
        Set<ServerPlayer> recipients = new HashSet<>();

        // The killer qualifies even with no recorded damage or a total below the threshold.
        if (source.m_7639_() instanceof ServerPlayer killer) recipients.add(killer);

        if (contributions != null) {
            // The threshold is the configured fraction times m_21233_(), e.g. 0.1 × 40 = 4, so a
            // player with 3.5 total is skipped.
            float threshold = (float) (PlayerConfig.XP_SHARE_THRESHOLD.get() * mob.m_21233_());
            for (Map.Entry<UUID, Float> entry : contributions.entrySet()) {
                if (entry.getValue() < threshold) continue;
                // UUIDs that the player-list lookup cannot resolve are skipped.
                ServerPlayer p = server.m_6846_().m_11259_(entry.getKey());
                if (p != null) recipients.add(p);
            }
        }
        if (recipients.isEmpty()) return;

        int mobLevel = MobScaler.getMobLevel(mob);
        // For example, with base 10 and 2 per level, a level 5 mob gives 20. An elite multiplier
        // of 1.5 then makes it 30.
        double xp = PlayerConfig.XP_KILL_BASE.get() + PlayerConfig.XP_PER_MOB_LEVEL.get() * mobLevel;

        int rarity = MobScaler.getRarity(mob);
        if (rarity == 1) xp *= MobConfig.ELITE_XP_MULTIPLIER.get();
        else if (rarity == 2) xp *= MobConfig.LEGENDARY_XP_MULTIPLIER.get();

        // The dimension multiplier applies after rarity, and every recipient gets the whole
        // amount.
        xp *= ScalingRules.get().dimensionXpMultiplier(mob.m_9236_().m_46472_().m_135782_());

        for (ServerPlayer player : recipients) {
            award(player, xp);
        }
    }

    private static void award(ServerPlayer player, double xp) {
        // Players without the capability get nothing, not even the popup or the sync.
        player.getCapability(PlayerLevelProvider.PLAYER_LEVEL).ifPresent((PlayerLevelData cap) -> {
            // The boolean from addXp decides whether stats are reapplied and the level-up message
            // and sound go out.
            boolean leveledUp = cap.addXp(xp);
            NetworkHandler.sendXpPopup(player, xp);
            if (leveledUp) {
                StatModifiers.applyAll(player, cap);
                player.m_213846_(Component.m_237110_("message.elvorix.levelup", cap.getLevel()));
                player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_12275_, SoundSource.PLAYERS, 0.8F, 1.0F);
            }
            // Sync is sent after every award, whether or not the player leveled up.
            NetworkHandler.sync(player);
        });
    }
}
