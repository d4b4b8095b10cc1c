/*
 * Gives a mob a random set of affixes drawn from the configured pool. It records them as a
 * comma-separated string under AFFIX_TAG in the mob's persistent data and applies the two
 * attribute-based ones at once. The combat hooks later read that string through has() on every hit
 * to decide whether to add the reactive effects. The tag written by pickAndApply is the only state
 * linking spawn time to combat, and names outside ALL_AFFIXES are dropped before picking.
 */
package com.elvorix.mob;

import com.elvorix.config.MobConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Simple rare-mob affixes. Attribute affixes (speedy, tanky armor) apply
 * attribute modifiers once. The other affixes react to combat (vampiric
 * lifesteal, fiery ignition, thorns reflection). Affixes are stored in the
 * mob's persistent data.
 */
public final class AffixManager {

    /**
     * The stored value is the comma-joined list in pick order, e.g. "thorny,speedy".
     */
    public static final String AFFIX_TAG = "elvorix_affixes";
    /**
     * Config entries are checked against this set, and has() must be called with these exact
     * lowercase strings.
     */
    public static final Set<String> ALL_AFFIXES =
            Set.of("speedy", "vampiric", "fiery", "tanky", "thorny");

    /**
     * With a fixed UUID per affix, addModifier can see that the modifier is already there and add
     * nothing.
     */
    private static final UUID SPEED_UUID =
            UUID.fromString("8f7a2b34-0d11-4e2a-9b3c-aa0102030410");
    private static final UUID ARMOR_UUID =
            UUID.fromString("8f7a2b34-0d11-4e2a-9b3c-aa0102030411");

    private AffixManager() {}

    /** Picks {@code count} distinct affixes from the config pool and applies them. */
    public static List<String> pickAndApply(Mob mob, int count) {
        List<String> pool = new ArrayList<>();
        for (String s : MobConfig.AFFIX_POOL.get()) {
            // Entries are trimmed and lowercased, so " Fiery " becomes "fiery". Unknown names and
            // repeats are dropped, so each affix can be chosen at most once.
            String affix = s.trim().toLowerCase(Locale.ROOT);
            if (ALL_AFFIXES.contains(affix) && !pool.contains(affix)) pool.add(affix);
        }
        List<String> chosen = new ArrayList<>();
        // Picks without replacement, since each pick removes its element. A count above the pool
        // size yields the whole pool in random order, and a count of zero or less yields an empty
        // list.
        for (int i = 0; i < count && !pool.isEmpty(); i++) {
            chosen.add(pool.remove(mob.m_217043_().m_188503_(pool.size())));
        }
        for (String a : chosen) applyAttributeAffix(mob, a);
        // Nothing is written when nothing was chosen, so an empty pool leaves any earlier tag as
        // it was.
        if (!chosen.isEmpty()) {
            mob.getPersistentData().m_128359_(AFFIX_TAG, String.join(",", chosen));
        }
        return chosen;
    }

    private static void applyAttributeAffix(Mob mob, String affix) {
        switch (affix) {
            // An amount of 0.30 with MULTIPLY_TOTAL scales the attribute's final value by 1.3,
            // e.g. 0.25 becomes 0.325.
            case "speedy" -> addModifier(mob, SPEED_UUID, "elvorix:affix_speed",
                    Attributes.f_22279_, 0.30D, AttributeModifier.Operation.MULTIPLY_TOTAL);
            // An ADDITION of 8 is added to the base value before any multipliers apply.
            case "tanky" -> addModifier(mob, ARMOR_UUID, "elvorix:affix_armor",
                    Attributes.f_22284_, 8.0D, AttributeModifier.Operation.ADDITION);
            default -> { /* reactive affixes are handled by the combat hooks below */ }
        }
    }

    private static void addModifier(Mob mob, UUID uuid, String name, Attribute attr,
                                    double amount, AttributeModifier.Operation op) {
        AttributeInstance inst = mob.m_21051_(attr);
        // Returns early when the attribute instance is null or the lookup for this UUID finds
        // something. A second call with the same UUID therefore adds nothing.
        if (inst == null || inst.m_22111_(uuid) != null) return;
        inst.m_22125_(new AttributeModifier(uuid, name, amount, op));
    }

    public static boolean has(LivingEntity entity, String affix) {
        String tag = entity.getPersistentData().m_128461_(AFFIX_TAG);
        // Matches whole tokens after splitting on commas, so "fiery" does not match "fieryx". An
        // empty tag string returns false without splitting.
        return !tag.isEmpty() && Arrays.asList(tag.split(",")).contains(affix);
    }

    /** Called when a mob has dealt damage to a target. */
    public static void onMobDealtDamage(Mob attacker, LivingEntity target, float dealt) {
        // Zero or negative damage triggers neither effect.
        if (dealt <= 0) return;
        // Half of the damage dealt is passed to m_5634_, e.g. 6 dealt gives 3.
        if (has(attacker, "vampiric")) attacker.m_5634_(dealt * 0.5F);
        // This check is independent of vampiric, so one hit can trigger both effects.
        if (has(attacker, "fiery")) target.m_20254_(4);
    }

    /** Called after a mob has taken (non-zero) damage. */
    public static void onMobDamaged(Mob mob, DamageSource source, float dealt) {
        if (dealt <= 0) return;
        if (has(mob, "thorny")) {
            if (source.m_276093_(DamageTypes.f_268440_)) return; // no reflection loops
            Entity attacker = source.m_7640_();
            // Only a living entity from the source that is not the mob itself gets hit back.
            if (attacker instanceof LivingEntity living && living != mob) {
                // The reflected amount is 20% of the damage taken, with a floor of 1. For example,
                // 3 taken reflects 1 and 20 taken reflects 4.
                living.m_6469_(mob.m_269291_().m_269374_(mob), Math.max(1.0F, dealt * 0.2F));
            }
        }
    }
}
