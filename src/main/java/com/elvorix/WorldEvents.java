/*
 * Runs the server-side rules that place players at the overworld origin and scale mobs by zone,
 * mutation and boss status. On login a player gets the guide once and is moved once to the origin
 * column, and every respawn is redirected there; both checks rely on flags stored in PlayerStats.
 * When a mob joins a level, its MobTier data attachment is created on first sight and then used,
 * on that and every later join, to rebuild the zone, mutation and boss attribute modifiers. The
 * static queries read the same attachment so that combat code elsewhere can scale damage and dodge
 * chance consistently with those modifiers.
 */
package com.elvorix;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerRespawnPositionEvent;

public class WorldEvents {

    private static final Identifier ZONE_HEALTH = Identifier.fromNamespaceAndPath("elvorix", "zone_health");
    private static final Identifier ZONE_SPEED = Identifier.fromNamespaceAndPath("elvorix", "zone_speed");
    private static final Identifier MUTATION_HEALTH = Identifier.fromNamespaceAndPath("elvorix", "mutation_health");
    private static final Identifier MUTATION_SPEED = Identifier.fromNamespaceAndPath("elvorix", "mutation_speed");
    private static final Identifier BOSS_HEALTH = Identifier.fromNamespaceAndPath("elvorix", "boss_health");
    private static final Identifier BOSS_SPEED = Identifier.fromNamespaceAndPath("elvorix", "boss_speed");
    private static final Identifier BOSS_SIZE = Identifier.fromNamespaceAndPath("elvorix", "boss_size");

    /**
     * Returns the centre of block column 0,0 at the top of its highest motion-blocking block, so
     * players land on the surface rather than inside it.
     */
    private static Vec3 originSpawn(ServerLevel level) {
        // Requests chunk 0,0 before the heightmap query so the height is read from a loaded chunk.
        level.getChunk(0, 0);
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0);
        // A height at or one above the world floor means the column has nothing to stand on, so a
        // fixed height of 100 is used instead.
        if (y <= level.getMinY() + 1) y = 100;
        return new Vec3(0.5, y, 0.5);
    }

    /**
     * Yields null when the player's level has no server attached, and callers then skip the
     * teleport.
     */
    private static ServerLevel overworld(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        return server == null ? null : server.getLevel(Level.OVERWORLD);
    }

    /**
     * The guide and the origin move each have their own persistent flag, so a later login repeats
     * neither one.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        Safe.run("WorldEvents.onLogin", () -> {
            if (!(event.getEntity() instanceof ServerPlayer player)) return;
            PlayerStats stats = ElvoRix.stats(player);

            if (!stats.hasReceivedGuide()) {
                Guidebook.give(player);
                stats.markReceivedGuide();
                player.sendSystemMessage(Component.literal("You received the Adventurer's Guide. Read it to learn about levels, stats and zones!")
                        .withStyle(ChatFormatting.GOLD));
            }

            // The flag is set only after a successful teleport, so if the overworld is unavailable
            // the move is retried at the next login.
            if (stats.hasSpawnedAtOrigin()) return;
            ServerLevel overworld = overworld(player);
            if (overworld == null) return;
            Vec3 target = originSpawn(overworld);
            // Arrives with zero velocity and zero yaw and pitch.
            player.teleport(new TeleportTransition(overworld, target, Vec3.ZERO, 0f, 0f, TeleportTransition.DO_NOTHING));
            stats.markSpawnedAtOrigin();
        });
    }

    /**
     * Runs at low priority, after most other listeners, so the origin target replaces any respawn
     * point chosen earlier, including a bed's.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public void onRespawnPosition(PlayerRespawnPositionEvent event) {
        Safe.run("WorldEvents.onRespawnPosition", () -> {
            if (!(event.getEntity() instanceof ServerPlayer player)) return;
            ServerLevel overworld = overworld(player);
            if (overworld == null) return;
            TeleportTransition original = event.getTeleportTransition();
            // Only the level, position and velocity change; rotation, relative flags and the
            // post-teleport action come from the original transition.
            event.setTeleportTransition(new TeleportTransition(overworld, originSpawn(overworld), Vec3.ZERO,
                    original.yRot(), original.xRot(),
                    original.relatives(), original.postTeleportTransition()));
        });
    }

    /**
     * Fires on every join, chunk reloads included, so the modifier work below has to be repeatable
     * without stacking.
     */
    @SubscribeEvent
    public void onEntityJoin(EntityJoinLevelEvent event) {
        Safe.run("WorldEvents.onEntityJoin", () -> {
            if (!(event.getEntity() instanceof Mob mob) || event.getLevel().isClientSide()) return;

            MobTier data = mob.getExistingDataOrNull(ElvoRix.MOB_TIER);
            boolean create = false;
            boolean bossNew = false;
            // Zone tier comes from the mob's current horizontal position. The boss roll is made
            // only for hostile mobs that are not already tougher than the boss health limit, and
            // only at creation.
            if (data == null) {
                data = new MobTier(Zones.tierAt(mob.getX(), mob.getZ()), Mutation.randomIndex());
                create = true;
                if (isHostile(mob) && mob.getMaxHealth() <= Bosses.MAX_BASE_HEALTH_FOR_BOSS && ThreadLocalRandom.current().nextFloat() < Bosses.BOSS_CHANCE) {
                    data.boss = true;
                    bossNew = true;
                }
            } else if (data.mutation() == null) {
                data = new MobTier(data.tier, Mutation.randomIndex());
                create = true;
            }

            // Non-hostile mobs keep their stored tier but get tier 0 bonuses. For example, a
            // passive mob in tier 4 gets a zone health bonus of 0.
            int tier = isHostile(mob) ? data.tier : 0;
            Mutation mutation = data.mutation();
            // ADD_MULTIPLIED_BASE adds amount times base, and ADD_MULTIPLIED_TOTAL later
            // multiplies the whole result. For example, a 20-health hostile mob in tier 4 has 20 +
            // 20 × 1.0 = 40 health, and the health mutation and boss modifiers then scale that 40
            // further.
            setModifier(mob, Attributes.MAX_HEALTH, ZONE_HEALTH, Zones.healthBonus(tier), AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
            setModifier(mob, Attributes.MOVEMENT_SPEED, ZONE_SPEED, Zones.speedBonus(tier), AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
            // Passing 0 removes the modifier, so bonuses that no longer apply are cleared when the
            // mob rejoins.
            setModifier(mob, Attributes.MAX_HEALTH, MUTATION_HEALTH, mutation == Mutation.HEALTH ? Mutation.BONUS : 0.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            setModifier(mob, Attributes.MOVEMENT_SPEED, MUTATION_SPEED, mutation == Mutation.SPEED ? Mutation.BONUS : 0.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            setModifier(mob, Attributes.MAX_HEALTH, BOSS_HEALTH, data.boss ? Bosses.STAT_MULTIPLIER - 1 : 0.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            setModifier(mob, Attributes.MOVEMENT_SPEED, BOSS_SPEED, data.boss ? Bosses.SPEED_MULTIPLIER - 1 : 0.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

            // When no scale attribute is available, boss size is skipped and the other modifiers
            // still apply.
            Holder<Attribute> scaleAttribute = Bosses.scaleAttribute();
            if (scaleAttribute != null) {
                setModifier(mob, scaleAttribute, BOSS_SIZE, data.boss ? Bosses.SIZE_MULTIPLIER - 1 : 0.0, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
            }

            // Health is refilled only at creation, because raising max health leaves current
            // health where it was. Doing it on every join would heal mobs whenever they reload.
            if (create) {
                mob.setData(ElvoRix.MOB_TIER, data);
                if (data.mutation() == Mutation.HEALTH || tier > 0 || data.boss) {
                    mob.setHealth(mob.getMaxHealth());
                }
            }

            // The name prefix and the arrival queueing happen only for the join that rolled the
            // boss.
            if (bossNew) {
                mob.setCustomName(Component.literal("BOSS " + mob.getName().getString()).withStyle(ChatFormatting.DARK_RED));
                Bosses.queueArrival(mob);
            }
        });
    }

    /**
     * Hostility means implementing the Enemy interface; tier bonuses depend on it.
     */
    public static boolean isHostile(Entity entity) {
        return entity instanceof Enemy;
    }

    /**
     * Returns 0 for non-mobs, non-hostile mobs and mobs that have no tier data yet, which matches
     * the tier used for modifiers.
     */
    public static int tierOf(Entity entity) {
        if (entity instanceof Mob mob && isHostile(mob)) {
            MobTier data = mob.getExistingDataOrNull(ElvoRix.MOB_TIER);
            if (data != null) return data.tier;
        }
        return 0;
    }

    public static boolean isBoss(Entity entity) {
        if (entity instanceof Mob mob) {
            MobTier data = mob.getExistingDataOrNull(ElvoRix.MOB_TIER);
            return data != null && data.boss;
        }
        return false;
    }

    /**
     * Returns null for non-mobs, for mobs without data and for data with no mutation.
     */
    public static Mutation mutationOf(Entity entity) {
        if (entity instanceof Mob mob) {
            MobTier data = mob.getExistingDataOrNull(ElvoRix.MOB_TIER);
            if (data != null) return data.mutation();
        }
        return null;
    }

    /**
     * The factors multiply together. For example, in tier 4 the zone factor is 1.6, a damage
     * mutation multiplies that by 1 + BONUS, and boss status multiplies the result again by
     * STAT_MULTIPLIER.
     */
    public static float damageMultiplier(Entity entity) {
        float base = Zones.damageMultiplier(tierOf(entity));
        if (mutationOf(entity) == Mutation.DAMAGE) base *= (float) (1.0 + Mutation.BONUS);
        if (isBoss(entity)) base *= Bosses.STAT_MULTIPLIER;
        return base;
    }

    /**
     * Each multiplier is followed by its own cap, so a boss's dodge chance is capped by
     * MAX_BOSS_DODGE, applied last.
     */
    public static float dodgeChance(Entity entity) {
        float base = Zones.mobDodgeChance(tierOf(entity));
        if (mutationOf(entity) == Mutation.DODGE) base = Math.min(Mutation.MAX_MUTATED_DODGE, base * (float) (1.0 + Mutation.BONUS));
        if (isBoss(entity)) base = Math.min(Bosses.MAX_BOSS_DODGE, base * Bosses.STAT_MULTIPLIER);
        return base;
    }

    /**
     * Each modifier is identified by its id, and any existing modifier with that id is removed
     * through StatEvents.removeModifier before the new one is added, so repeated calls replace it
     * instead of stacking. A mob that lacks the attribute is left untouched.
     */
    private static void setModifier(Mob mob, Holder<Attribute> attribute, Identifier id, double amount, AttributeModifier.Operation operation) {
        AttributeInstance instance = mob.getAttribute(attribute);
        if (instance == null) return;
        if (instance.getModifier(id) != null) StatEvents.removeModifier(instance, id);
        if (amount != 0) instance.addPermanentModifier(new AttributeModifier(id, amount, operation));
    }
}
