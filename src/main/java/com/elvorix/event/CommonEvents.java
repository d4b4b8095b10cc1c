/*
 * Wires the mod into Forge's game event bus through static handlers. Player login, respawn and
 * dimension change all go through applyAndSync, which recalculates points, reapplies stat
 * modifiers from the player_level capability and sends a network sync, with an extra sync every 60
 * ticks. Mob spawning is handled in two steps: FinalizeSpawn may mark the mob with the
 * elvorix_no_scale flag, then EntityJoinLevel hands each Mob to MobScaler. Damage and death events
 * feed DamageTracker and AffixManager, and the handlers also register commands and the
 * MobRulesManager reload listener.
 */
package com.elvorix.event;

import com.elvorix.command.RpgCommand;
import com.elvorix.command.StatCommand;
import com.elvorix.config.MobConfig;
import com.elvorix.data.MobRulesManager;
import com.elvorix.mob.AffixManager;
import com.elvorix.mob.DamageTracker;
import com.elvorix.mob.MobScaler;
import com.elvorix.network.NetworkHandler;
import com.elvorix.player.PlayerLevelProvider;
import com.elvorix.player.StatModifiers;
import com.elvorix.stats.StatRegistry;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Общие серверные события: жизненный цикл игрока, спавн мобов, урон/смерть, команды. */
@Mod.EventBusSubscriber(modid = "elvorix")
public final class CommonEvents {
    /**
     * Holds only static handlers, so no instance is ever created.
     */
    private CommonEvents() {}

    @SubscribeEvent
    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        // статы подгружаются до старта сервера
        StatRegistry.load();
    }

    @SubscribeEvent
    public static void onAttachCapabilities(AttachCapabilitiesEvent<Entity> event) {
        // Only players receive the capability, under the id elvorix:player_level.
        if (event.getObject() instanceof Player) {
            event.addCapability(new ResourceLocation("elvorix", "player_level"),
                    new PlayerLevelProvider());
        }
    }

    /** При клонировании игрока прогресс переносится на новую сущность целиком (capability не копируется сам). */
    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // The old entity's capabilities are invalidated when it is removed, so they must be
        // revived before reading and invalidated again afterwards.
        event.getOriginal().reviveCaps();
        event.getOriginal().getCapability(PlayerLevelProvider.PLAYER_LEVEL).ifPresent(oldData -> {
            // Copies the whole state through NBT; if either entity lacks the capability, nothing
            // is copied.
            CompoundTag saved = oldData.serializeNBT();
            event.getEntity().getCapability(PlayerLevelProvider.PLAYER_LEVEL).ifPresent(newData ->
                    newData.deserializeNBT(saved));
        });
        event.getOriginal().invalidateCaps();
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) applyAndSync(player);
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) applyAndSync(player);
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) applyAndSync(player);
    }

    /** Периодическая страховка синхронизации: раз в 60 тиков. */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Player tick fires in both phases and on both sides, so this keeps one server-side sync
        // per qualifying tick.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        // Fires whenever f_19797_ is a multiple of 60, e.g. at 0, 60 and 120.
        if (player.f_19797_ % 60 == 0) NetworkHandler.sync(player);
    }

    // --- спавн и бой ---

    @SubscribeEvent
    public static void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        MobSpawnType type = event.getSpawnType();
        // Spawners are gated by IGNORE_SPAWNERS, while spawn eggs and dispensers share
        // IGNORE_SPAWN_EGGS; all other spawn types are never flagged here.
        boolean skip = (type == MobSpawnType.SPAWNER && MobConfig.IGNORE_SPAWNERS.get())
                || ((type == MobSpawnType.SPAWN_EGG || type == MobSpawnType.DISPENSER)
                && MobConfig.IGNORE_SPAWN_EGGS.get());
        // Only sets the flag to true; nothing here clears it once written.
        if (skip) event.getEntity().getPersistentData().m_128379_("elvorix_no_scale", true);
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Returns early whenever m_5776_ is true for the level, before any scaling.
        if (event.getLevel().m_5776_()) return;
        // Players and living entities that are not Mob subclasses never reach the scaler.
        if (event.getEntity() instanceof Mob mob && event.getLevel() instanceof ServerLevel level) {
            MobScaler.scale(mob, level);
        }
    }

    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        LivingEntity target = event.getEntity();
        if (target.m_9236_().m_5776_()) return;
        // Only non-player targets hit by a player are recorded, so player-versus-player damage is
        // not tracked.
        if (!(target instanceof Player) && event.getSource().m_7639_() instanceof Player attacker) {
            DamageTracker.record(target, attacker, event.getAmount());
        }
        // The two affix hooks are independent, so a mob hitting another mob triggers both with the
        // same amount.
        if (event.getSource().m_7639_() instanceof Mob mobAttacker) {
            AffixManager.onMobDealtDamage(mobAttacker, target, event.getAmount());
        }
        if (target instanceof Mob mobTarget) {
            AffixManager.onMobDamaged(mobTarget, event.getSource(), event.getAmount());
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Player deaths are skipped, matching the non-player targets recorded in onLivingDamage.
        if (event.getEntity().m_9236_().m_5776_() || event.getEntity() instanceof Player) return;
        DamageTracker.onDeath(event.getEntity(), event.getSource());
    }

    // --- команды и ресурсы ---

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        RpgCommand.register(event.getDispatcher());
        StatCommand.register(event.getDispatcher());
    }

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        // A fresh listener is added per reload event; each of its apply runs replaces the static
        // rules in MobRulesManager.
        event.addListener(new MobRulesManager());
    }

    private static void applyAndSync(ServerPlayer player) {
        player.getCapability(PlayerLevelProvider.PLAYER_LEVEL).ifPresent(data -> {
            // Points are recalculated before modifiers are applied so attributes reflect the
            // current totals.
            data.recalcPoints();
            StatModifiers.applyAll(player, data);
        });
        // Sync runs even when the capability is absent, since it sits outside the ifPresent block.
        NetworkHandler.sync(player);
    }
}
