package com.elvorix;

import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.LoggerFactory;

/** Boss constants, arrival and slain announcements, and the optional size attribute. */
public final class Bosses {
    /** ~0.5% of hostile spawns. */
    public static final float BOSS_CHANCE = 0.005F;

    /** Health, damage and dodge of a boss vs a normal zone mob. */
    public static final float STAT_MULTIPLIER = 5F;
    /** Bosses run at 200% speed. */
    public static final double SPEED_MULTIPLIER = 2.0;
    /** Boss dodge is capped at 90%. */
    public static final float MAX_BOSS_DODGE = 0.9F;
    /** Bosses render at 200% size. */
    public static final double SIZE_MULTIPLIER = 2.0;
    /** Kill XP multiplier. The big health makes the base XP huge already. */
    public static final int XP_MULTIPLIER = 5;
    /** Mobs with more base health than this never become bosses. */
    public static final float MAX_BASE_HEALTH_FOR_BOSS = 150F;

    /**
     * Concurrent queue, so adding and draining need no lock; it is drained on every server tick.
     */
    private static final Queue<Mob> PENDING_ARRIVALS = new ConcurrentLinkedQueue<>();
    private static Holder<Attribute> scaleAttribute;
    private static boolean scaleMissing;

    /** Queue a boss for its arrival announcement on the next server tick. */
    public static void queueArrival(Mob mob) {
        PENDING_ARRIVALS.add(mob);
    }

    /** Shows the arrival on the next server tick, on the server thread. */
    public static class TickHandler {
        @SubscribeEvent
        public void onServerTick(ServerTickEvent.Post event) {
            Mob mob;
            while ((mob = PENDING_ARRIVALS.poll()) != null) {
                // Copied to a local that never changes, because the lambda cannot capture the
                // reassigned loop variable.
                Mob arrived = mob;
                Safe.run("Bosses.arrival", () -> announceArrival(event.getServer(), arrived));
            }
        }
    }

    private static void announceArrival(MinecraftServer server, Mob mob) {
        // A boss that died or was removed before the tick gets no bolt and no message.
        if (!mob.isAlive()) return;
        LightningBolt bolt = new LightningBolt(EntityTypes.LIGHTNING_BOLT, mob.level());
        bolt.setPos(new Vec3(mob.getX(), mob.getY(), mob.getZ()));
        bolt.setVisualOnly(true); // no fire, no damage
        mob.level().addFreshEntity(bolt);
        // The zone comes from the current position, not from the tier stored at spawn.
        int zone = Zones.tierAt(mob.getX(), mob.getZ());
        // Floor rounds negative coordinates down, so -0.5 shows as -1, not 0.
        broadcast(server, Component.literal("\u26A0 A ").withStyle(ChatFormatting.GOLD)
                .append(Component.literal(mob.getName().getString()).withStyle(ChatFormatting.DARK_RED))
                .append(Component.literal(String.format(Locale.ROOT, " has appeared in Zone %d near %d, %d!",
                        zone, (int) Math.floor(mob.getX()), (int) Math.floor(mob.getZ())))
                        .withStyle(ChatFormatting.GOLD)));
    }

    /** Server-wide message for the boss's final blow. */
    public static void announceSlain(MinecraftServer server, ServerPlayer killer) {
        broadcast(server, Component.literal("BOSS SLAIN BY: ").withStyle(ChatFormatting.GOLD)
                .append(Component.literal(killer.getName().getString()).withStyle(ChatFormatting.YELLOW)));
    }

    public static void broadcast(MinecraftServer server, Component message) {
        // With no server, nothing is sent.
        if (server == null) return;
        for (ServerPlayer target : server.getPlayerList().getPlayers()) {
            target.sendSystemMessage(message);
        }
    }

    /**
     * The size attribute, or null if it cannot be found. Looked up once;
     * without it bosses keep their normal size.
     */
    public static Holder<Attribute> scaleAttribute() {
        // scaleMissing records a failed lookup, so the reflection and the error log run at most
        // once.
        if (scaleAttribute == null && !scaleMissing) {
            // Static field, so get takes null; a missing field throws NoSuchFieldException, which
            // the catch handles.
            try {
                @SuppressWarnings("unchecked")
                Holder<Attribute> held = (Holder<Attribute>) Attributes.class.getField("SCALE").get(null);
                scaleAttribute = held;
            } catch (ReflectiveOperationException | RuntimeException e) {
                scaleMissing = true;
                LoggerFactory.getLogger("elvorix")
                        .error("[RPG Leveling] Size attribute not found; bosses will spawn at normal size", e);
            }
        }
        return scaleAttribute;
    }

    private Bosses() {}
}
