/*
 * Checks how spent stat points change combat. The tests post NeoForge damage, heal, item-use-tick
 * and drop events and read back the amount, duration, cancellation or drop list, plus the messages
 * each player was shown. player builds a levelled player and spends its points. mob tags a Zombie
 * with a MobTier attachment holding a zone tier, a mutation ordinal (-1 for none) and a boss flag,
 * which scale dodge and damage. Rolls left to chance are tested either by repeating until an
 * outcome appears or by stats under which the exact assertions can only pass if the outcome is
 * certain.
 */
package com.elvorix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import host.ExampleHost;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/** Jobs 7, 9, 10 and 11: stats in combat, healing, bow draw and loot. */
class CombatTest {

    /** A logged-in player with points spent as strength, vitality, dexterity, luck. */
    private static ServerPlayer player(String name, int str, int vit, int dex, int luck) {
        // Each call boots the host and logs in a new player under the given name.
        ServerPlayer p = ExampleHost.boot().login(name);
        PlayerStats s = ElvoRix.stats(p);
        // XP comes first because spend draws on unspent points, which come from levelling.
        s.addXp(1_000_000);
        s.spend(Stat.STRENGTH, str);
        s.spend(Stat.VITALITY, vit);
        s.spend(Stat.DEXTERITY, dex);
        s.spend(Stat.LUCK, luck);
        return p;
    }

    private static Zombie mob(ServerPlayer p, int tier, int mutation, boolean boss) {
        Zombie z = new Zombie(p.level());
        MobTier data = new MobTier(tier, mutation);
        // boss is a plain field set after construction; setData replaces any MobTier the zombie
        // already had.
        data.boss = boss;
        z.setData(ElvoRix.MOB_TIER, data);
        return z;
    }

    private static LivingIncomingDamageEvent hit(LivingEntity hurt, Entity attacker, float amount, String... tags) {
        // The attacker is both the direct and the causing entity, and any tags go onto the source
        // so listeners can test them.
        return NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(hurt, new DamageSource(attacker, attacker, tags), amount));
    }

    private static long shown(ServerPlayer p, String text) {
        // Counts exact matches among all shown messages, whether action-bar or chat.
        return p.shown.stream().filter(m -> m.text().getString().equals(text)).count();
    }

    /** Hits until one is a miss; returns whether one was. */
    private static boolean missesSometimes(ServerPlayer p, Zombie z) {
        // A cancelled incoming-damage event is how a miss shows. With 500 tries, any real miss
        // chance is very unlikely to go unseen.
        for (int i = 0; i < 500; i++) {
            if (hit(z, p, 10f).isCanceled()) return true;
        }
        return false;
    }

    @Test
    void playerHitOnZoneZeroMobNeverMissesWith25DexterityAndAddsBonus() {
        ServerPlayer p = player("Fighter", 10, 0, 27, 0);
        Zombie z = mob(p, 0, -1, false);
        for (int i = 0; i < 200; i++) {
            LivingIncomingDamageEvent e = hit(z, p, 10f);
            // All 200 hits land, so 27 dexterity against a plain zone-0 mob leaves no miss chance
            // at all.
            assertFalse(e.isCanceled());
            // 10 + 0.1 x 10 strength + 27 / 5 whole dexterity steps
            assertEquals(16f, e.getAmount(), 1e-4);
        }
        assertEquals(0, shown(p, "The mob dodged your attack!"));
    }

    @Test
    void vitalityMultipliesHealing() {
        ServerPlayer p = player("Healer", 0, 50, 0, 0);
        // 50 vitality turns a heal of 4 into 6, a factor of 1.5.
        assertEquals(6f, NeoForge.EVENT_BUS.post(new LivingHealEvent(p, 4f)).getAmount(), 1e-4);
    }

    @Test
    void dexterityShortensBowDraw() {
        ServerPlayer p = player("Archer", 0, 0, 50, 0);
        // The item must be a BowItem. The second event continues from the fraction left by the
        // first, so a remainder carries from one tick event to the next.
        ItemStack bow = new ItemStack(new BowItem(new Item.Properties()), 1);
        // 0.5 extra ticks a tick: nothing whole after one tick, one whole tick after two
        assertEquals(72000, NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Tick(p, bow, 72000)).getDuration());
        assertEquals(71998, NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Tick(p, bow, 71999)).getDuration());
    }

    @Test
    void luckyKillDoublesEveryDrop() {
        // The drop list must double on this single kill, so 400 luck has to make the double-loot
        // roll certain for the test to pass every run.
        ServerPlayer p = player("Looter", 0, 0, 0, 400);
        Zombie z = mob(p, 0, -1, false);
        List<ItemEntity> drops = new ArrayList<>();
        drops.add(new ItemEntity(p.level(), 1, 2, 3, new ItemStack(new Item(new Item.Properties()), 1), 0, 0, 0));
        drops.add(new ItemEntity(p.level(), 1, 2, 3, new ItemStack(new Item(new Item.Properties()), 1), 0, 0, 0));
        NeoForge.EVENT_BUS.post(new LivingDropsEvent(z, new DamageSource(p, p), drops));
        assertEquals(4, drops.size());
        for (int i = 0; i < 2; i++) {
            // The copies are appended after the originals in the same order; each shares its
            // original's Item but is a separate stack object.
            assertSame(drops.get(i).getItem().getItem(), drops.get(i + 2).getItem().getItem());
            assertNotSame(drops.get(i).getItem(), drops.get(i + 2).getItem());
        }
        assertEquals(1, shown(p, "Lucky! Double loot!"));
    }

    @Test
    void mobDodgeDependsOnDexterityAndMobAndLuckCrits() {
        ServerPlayer clumsy = player("Clumsy", 0, 0, 0, 0);
        // With no dexterity, a plain zone-0 mob dodges at least once in 500 hits, and the dodge is
        // announced.
        assertTrue(missesSometimes(clumsy, mob(clumsy, 0, -1, false)));
        assertTrue(shown(clumsy, "The mob dodged your attack!") > 0);

        // 25 dexterity still misses a mob whose dodge is above 0.5: deep zone, evasive, boss
        ServerPlayer deft = player("Deft", 0, 0, 25, 0);
        // Zone tier 10, the DODGE mutation and the boss flag are tried one at a time, and each
        // alone is enough to make 25 dexterity miss.
        assertTrue(missesSometimes(deft, mob(deft, 10, -1, false)));
        assertTrue(missesSometimes(deft, mob(deft, 0, Mutation.DODGE.ordinal(), false)));
        assertTrue(missesSometimes(deft, mob(deft, 0, -1, true)));

        ServerPlayer lucky = player("Critter", 0, 0, 25, 100);
        // No strength and 25 dexterity give 10 + 25 / 5 = 15, and the crit's 1.5 factor makes
        // 22.5. A single hit is checked, so 100 luck must make the crit certain.
        LivingIncomingDamageEvent e = hit(mob(lucky, 0, -1, false), lucky, 10f);
        assertFalse(e.isCanceled());
        assertEquals(22.5f, e.getAmount(), 1e-4);
        assertEquals(1, shown(lucky, "Critical hit!"));
    }

    @Test
    void mobHitOnPlayerScaledByZoneMutationBossThenReducedByVitality() {
        ServerPlayer p = player("Tank", 0, 100, 0, 0);
        // All four results fit 10 × zone × mutation × boss × 0.5 for 100 vitality, with zone 4 =
        // 1.6, DAMAGE = 1.3 and boss = 5. That gives 8, 6.5, 25, and 10 × 1.6 × 1.3 × 5 × 0.5 =
        // 52.
        assertEquals(8f, hit(p, mob(p, 4, -1, false), 10f).getAmount(), 1e-3);
        assertEquals(6.5f, hit(p, mob(p, 0, Mutation.DAMAGE.ordinal(), false), 10f).getAmount(), 1e-3);
        assertEquals(25f, hit(p, mob(p, 0, -1, true), 10f).getAmount(), 1e-3);
        assertEquals(52f, hit(p, mob(p, 4, Mutation.DAMAGE.ordinal(), true), 10f).getAmount(), 1e-3);

        ServerPlayer capped = player("Wall", 0, 200, 0, 0);
        // 200 vitality leaves 2 of 10, so the reduction stops at 80% instead of growing with
        // vitality.
        assertEquals(2f, hit(capped, mob(capped, 0, -1, false), 10f).getAmount(), 1e-3);
    }

    @Test
    void luckDodgeIsCappedAndBypassingDamageSkipsDodgeAndReduction() {
        ServerPlayer p = player("Dodger", 0, 100, 0, 400);
        Zombie z = mob(p, 0, -1, false);
        int dodged = 0, landed = 0;
        // The loop stops once both a dodge and a landed hit have been seen, after at most 500
        // hits.
        for (int i = 0; i < 500 && (dodged == 0 || landed == 0); i++) {
            LivingIncomingDamageEvent e = hit(p, z, 10f);
            if (e.isCanceled()) {
                dodged++;
            } else {
                landed++;
                // The 100 vitality halves each landed hit, from 10 to 5.
                assertEquals(5f, e.getAmount(), 1e-3);
            }
        }
        assertTrue(dodged > 0, "luck 400 never dodged");
        assertTrue(landed > 0, "dodge chance not capped at 80%");
        // Each dodge shows exactly one "Dodged!" line.
        assertEquals(dodged, shown(p, "Dodged!"));

        for (int i = 0; i < 100; i++) {
            // Damage tagged BYPASSES_INVULNERABILITY is never dodged and keeps its full 10, and
            // the unchanged dodge count below shows it adds no message either.
            LivingIncomingDamageEvent e = hit(p, z, 10f, DamageTypeTags.BYPASSES_INVULNERABILITY);
            assertFalse(e.isCanceled());
            assertEquals(10f, e.getAmount(), 1e-4);
        }
        assertEquals(dodged, shown(p, "Dodged!"));
    }

    @Test
    void bowDrawSpendsEveryWholeTickAndOnlyForBows() {
        ServerPlayer p = player("Sniper", 0, 0, 150, 0);
        ItemStack bow = new ItemStack(new BowItem(new Item.Properties()), 1);
        // 1.5 a tick: one whole tick, then 0.5 + 1.5 = two
        assertEquals(99, NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Tick(p, bow, 100)).getDuration());
        assertEquals(97, NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Tick(p, bow, 99)).getDuration());
        ItemStack food = new ItemStack(new Item(new Item.Properties()), 1);
        // Items other than bows keep their use duration.
        assertEquals(30, NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Tick(p, food, 30)).getDuration());
    }

    @Test
    void doubleLootNeverForPlayerDeathOrPetKill() {
        ServerPlayer p = player("Owner", 0, 0, 0, 400);
        ServerPlayer victim = player("Victim", 0, 0, 0, 0);
        List<ItemEntity> drops = new ArrayList<>();
        drops.add(new ItemEntity(p.level(), 0, 0, 0, new ItemStack(new Item(new Item.Properties()), 1), 0, 0, 0));
        // Even 400 luck gives no double loot when the one who died is a player.
        NeoForge.EVENT_BUS.post(new LivingDropsEvent(victim, new DamageSource(p, p), drops));
        assertEquals(1, drops.size());

        Wolf pet = new Wolf(p.level());
        pet.setOwner(p);
        // The same list is reused. A kill whose direct and causing entity is the pet does not
        // double either, and no lucky message appears.
        NeoForge.EVENT_BUS.post(new LivingDropsEvent(mob(p, 0, -1, false), new DamageSource(pet, pet), drops));
        assertEquals(1, drops.size());
        assertEquals(0, shown(p, "Lucky! Double loot!"));
    }
}
