/*
 * Checks the zone tier, mutation and boss roll a mob gets when it joins the overworld, and the
 * lightning bolt and chat warning that follow a boss one server tick later. spawn places a mob at
 * height 64 and adds it to the level, which runs the join handling. data then reads the stored
 * MobTier record. assertZombie rebuilds the expected attributes from that record, so its formulas
 * are the reference for tier scaling. Arrival effects happen only when a test calls
 * host.server.tick().
 */
package com.elvorix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.ExampleHost;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueStore;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/** Jobs 16 and 17: mob zone tiers, mutations and bosses on join, and the boss arrival tick. */
class MobZonesTest {

    /**
     * Each instance boots a host and works in its overworld, so within one test the entity list
     * and chat log keep growing across steps.
     */
    private final ExampleHost host = ExampleHost.boot();
    private final ServerLevel level = host.server.getLevel(Level.OVERWORLD);

    /**
     * Height is fixed at 64, so only x and z decide the zone. Adding the entity to the level fires
     * the join handling that assigns tier, mutation and boss.
     */
    private <M extends Mob> M spawn(M mob, double x, double z) {
        mob.setPos(x, 64, z);
        level.addFreshEntity(mob);
        return mob;
    }

    private static MobTier data(Mob mob) {
        // Returns null for a mob with no tier record, so callers rely on the join handling having
        // already run.
        return mob.getExistingDataOrNull(ElvoRix.MOB_TIER);
    }

    /** Max health and speed a zombie of this tier must have from its stored mutation and boss flag. */
    private static void assertZombie(Zombie z, int tier) {
        MobTier d = data(z);
        assertEquals(tier, d.tier);
        // For tier 2 with a HEALTH mutation and no boss this is 20 * 1.5 * 1.3 = 39. The same
        // zombie as a boss would have 195.
        double health = 20 * (1 + 0.25 * tier) * (d.mutation() == Mutation.HEALTH ? 1.3 : 1) * (d.boss ? 5 : 1);
        // The tier bonus on speed stops at +60%, which it reaches at tier 15. At tier 20 the base
        // 0.23 becomes 0.23 * 1.6 = 0.368, not 0.23 * 1.8.
        double speed = 0.23 * (1 + Math.min(0.6, 0.04 * tier)) * (d.mutation() == Mutation.SPEED ? 1.3 : 1) * (d.boss ? 2 : 1);
        assertEquals(health, z.getAttribute(Attributes.MAX_HEALTH).getValue(), 1e-6);
        assertEquals(speed, z.getAttribute(Attributes.MOVEMENT_SPEED).getValue(), 1e-9);
        // Bosses are drawn at double size, and every other mob keeps scale 1.
        assertEquals(d.boss ? 2.0 : 1.0, z.getAttribute(Attributes.SCALE).getValue(), 1e-9);
    }

    /** Spawns zombies at (x, z) until one rolls a boss; the others leave the level. */
    private Zombie rollBoss(double x, double z) {
        // At the 0.5% rate in the failure message, 5000 misses in a row have a chance near e^-25.
        // A failing loop points to a broken roll, not bad luck.
        for (int i = 0; i < 5000; i++) {
            Zombie zombie = spawn(new Zombie(level), x, z);
            if (data(zombie).boss) return zombie;
            // Non-bosses leave the entity list so that later size checks count only what the boss
            // arrival adds.
            level.entities.remove(zombie);
        }
        throw new AssertionError("no boss in 5000 zombies at a 0.5% roll");
    }

    @Test
    void hostileMobJoiningGetsZoneTierAndMutation() {
        Zombie zombie = spawn(new Zombie(level), 300, 400); // 500 blocks out: tier 2
        assertNotNull(data(zombie).mutation());
        assertZombie(zombie, 2);
        // Health is raised to the scaled maximum on join rather than left at the vanilla value.
        assertEquals(zombie.getMaxHealth(), zombie.getHealth(), 1e-4);
    }

    @Test
    void rolledBossIsNamedAndArrivesWithBoltAndMessageNextTick() {
        host.server.tick(); // drain arrivals queued elsewhere
        ServerPlayer player = host.login("BossWatcher");
        Zombie boss = rollBoss(600.7, -300.2); // 671.5 blocks out: zone 2
        assertZombie(boss, 2);
        assertEquals(boss.getMaxHealth(), boss.getHealth(), 1e-4);
        // The name prefix is set at once, while the bolt and message wait for the next tick.
        assertEquals("BOSS Zombie", boss.getName().getString());

        // Counts are taken before the tick, so the sublists below hold only what the arrival
        // added.
        int entities = level.entities.size();
        int shown = player.shown.size();
        host.server.tick();
        List<Entity> added = level.entities.subList(entities, level.entities.size());
        assertEquals(1, added.size());
        LightningBolt bolt = assertInstanceOf(LightningBolt.class, added.get(0));
        assertTrue(bolt.isVisualOnly());
        assertEquals(List.of(600.7, 64.0, -300.2), List.of(bolt.getX(), bolt.getY(), bolt.getZ()));
        assertEquals(shown + 1, player.shown.size());
        // Coordinates are floored, not rounded: 600.7 shows as 600 and -300.2 as -301.
        assertEquals("\u26A0 A BOSS Zombie has appeared in Zone 2 near 600, -301!",
                player.shown.get(shown).text().getString());
    }

    @Test
    void tierBoundariesSpeedCapPassiveMobsAndReloadWithoutStacking() {
        // Tier is horizontal distance over 250, floored. 249.9 gives 0 and exactly 250 gives 1;
        // 3000, 4000 is 5000 out, which gives 20.
        assertZombie(spawn(new Zombie(level), 249.9, 0), 0);
        assertZombie(spawn(new Zombie(level), 0, -250), 1);
        assertZombie(spawn(new Zombie(level), 3000, 4000), 20); // speed capped at +60%

        // The cow is 1000 out, so it is stored as tier 4. Its health and speed still stay at the
        // cow's base 10 and 0.2, changed only by its mutation.
        Cow cow = spawn(new Cow(level), 0, 1000);
        MobTier d = data(cow);
        assertEquals(4, d.tier);
        assertEquals(10 * (d.mutation() == Mutation.HEALTH ? 1.3 : 1), cow.getMaxHealth(), 1e-4);
        assertEquals(0.2 * (d.mutation() == Mutation.SPEED ? 1.3 : 1),
                cow.getAttribute(Attributes.MOVEMENT_SPEED).getValue(), 1e-9);

        Zombie zombie = spawn(new Zombie(level), 300, 400);
        MobTier before = data(zombie);
        int mutation = before.mutation;
        // Health goes below max before two more joins. The joins must keep the 7, must not roll a
        // new mutation and must not apply the modifiers a second time.
        zombie.setHealth(7);
        NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(zombie, level));
        NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(zombie, level));
        assertEquals(mutation, data(zombie).mutation);
        assertZombie(zombie, 2);
        assertEquals(7, zombie.getHealth(), 1e-4);
    }

    @Test
    void bossOnlyForLightHostilesKeepsFlagAndDeadBossGetsNoArrival() {
        // With 2000 tries each at the 0.5% rate, a mob that could roll a boss would go without one
        // with a chance of about e^-10.
        for (int i = 0; i < 2000; i++) {
            Zombie heavy = new Zombie(level);
            // A base max health of 151 makes this hostile zombie heavy for the rule under test.
            heavy.getAttribute(Attributes.MAX_HEALTH).setBaseValue(151);
            spawn(heavy, 0, 0);
            Cow cow = spawn(new Cow(level), 0, 0);
            assertFalse(data(heavy).boss || data(cow).boss, "boss rolled for a heavy or passive mob");
            level.entities.remove(heavy);
            level.entities.remove(cow);
        }

        Zombie preset = new Zombie(level); // a saved boss, loaded again
        // The record is set before spawning: tier 1 with SPEED and the boss flag, placed 300 out,
        // where the zone is also tier 1.
        MobTier d = new MobTier(1, Mutation.SPEED.ordinal());
        d.boss = true;
        preset.setData(ElvoRix.MOB_TIER, d);
        spawn(preset, 0, 300);
        assertTrue(data(preset).boss, "a saved boss lost its boss flag on reload");
        assertZombie(preset, 1);
        // The stats stay boosted, but the name carries no boss prefix.
        assertEquals("Zombie", preset.getName().getString());

        // Arrivals still queued are drained first, so the later tick reflects only the dead boss.
        host.server.tick();
        ServerPlayer player = host.login("DeadBossWatcher");
        Zombie boss = rollBoss(10, 10);
        // A boss at zero health before its arrival tick must get neither a bolt nor a message.
        boss.setHealth(0);
        int entities = level.entities.size();
        host.server.tick();
        assertEquals(entities, level.entities.size());
        assertTrue(player.shown.stream().noneMatch(m -> m.text().getString().contains("has appeared")));
    }

    @Test
    void mobTierSavesLoadsAndSyncsTierMutationAndBoss() {
        Zombie zombie = spawn(new Zombie(level), 0, 600);
        Zombie loaded = new Zombie(level);
        // The record is copied onto a fresh zombie, and tier, mutation and boss flag must all
        // match.
        loaded.copyAttachmentsFrom(zombie, false);
        MobTier a = data(zombie), b = data(loaded);
        assertEquals(List.of(a.tier, a.mutation, a.boss), List.of(b.tier, b.mutation, b.boss));

        // Two records go through both the saved-value path and the network codec: one with
        // mutation -1 and the boss flag set, and one with mutation 2. Each route must give back
        // all three fields unchanged.
        MobTier none = new MobTier(7, -1);
        none.boss = true;
        for (MobTier in : List.of(none, new MobTier(3, 2))) {
            ValueStore store = new ValueStore();
            in.serialize(store);
            MobTier saved = new MobTier();
            saved.deserialize(store);
            // Each record gets its own buffer, so decode reads only what encode just wrote.
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
            ElvoRix.MOB_TIER.get().syncCodec.encode(buf, in);
            MobTier synced = ElvoRix.MOB_TIER.get().syncCodec.decode(buf);
            for (MobTier out : List.of(saved, synced)) {
                assertEquals(List.of(in.tier, in.mutation, in.boss), List.of(out.tier, out.mutation, out.boss));
            }
        }
    }
}
