/*
 * Gives a mob a level and rarity once, stores both in its persistent data, and turns them into
 * attribute modifiers, affixes, a glow effect and a display name. scale() stops early for
 * disabled, already scaled, opted-out, blacklisted or excluded passive mobs. Otherwise it uses a
 * rule boss level as-is, or lets computeLevel combine the area level, the nearest player's level
 * and a random variance. getMobLevel and getRarity read the stored tags back, as DamageTracker
 * does for XP. AreaLevelCache calls back into structureMinAt to build its floor.
 */
package com.elvorix.mob;

import com.elvorix.config.MobConfig;
import com.elvorix.config.ScalingRules;
import com.elvorix.data.MobRulesManager;
import com.elvorix.player.PlayerLevelData;
import com.elvorix.player.PlayerLevelProvider;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Scales a {@link Mob} to a level derived from the area floor
 * ({@link AreaLevelCache}), the nearest player, the current dimension (min
 * level floor + intensity multiplier from {@link ScalingRules}), and an
 * Elite/Legendary rarity roll with optional rare affixes. Applied attribute
 * modifiers use fixed UUIDs so re-scaling a mob replaces rather than stacks
 * modifiers.
 */
public final class MobScaler {

    /**
     * Once this tag is present, scale() treats the mob as already scaled.
     */
    public static final String LEVEL_TAG = "elvorix_level";
    public static final String RARITY_TAG = "elvorix_rarity";
    /**
     * A boolean flag that opts a mob out of scaling entirely.
     */
    public static final String NO_SCALE_TAG = "elvorix_no_scale";

    /**
     * With fixed UUIDs, addModifier can remove the previous modifier before adding the new one, so
     * rescaling replaces rather than stacks.
     */
    private static final UUID HEALTH_UUID = UUID.fromString("8f7a2b34-0d11-4e2a-9b3c-aa0102030401");
    private static final UUID DAMAGE_UUID = UUID.fromString("8f7a2b34-0d11-4e2a-9b3c-aa0102030402");
    private static final UUID ARMOR_UUID = UUID.fromString("8f7a2b34-0d11-4e2a-9b3c-aa0102030403");
    private static final UUID KNOCKBACK_UUID = UUID.fromString("8f7a2b34-0d11-4e2a-9b3c-aa0102030404");

    private MobScaler() {}

    public static void scale(Mob mob, ServerLevel level) {
        if (!MobConfig.ENABLED.get()) return;
        var pd = mob.getPersistentData();
        // LEVEL_TAG is written before any modifier is applied, so a second call returns here and
        // never scales again.
        if (pd.m_128441_(LEVEL_TAG) || pd.m_128471_(NO_SCALE_TAG)) return;

        ScalingRules rules = ScalingRules.get();
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_());
        // Unregistered types and types blacklisted in ScalingRules are left untouched.
        if (id == null || rules.isBlacklisted(id)) return;
        if (MobRulesManager.isBlacklisted(mob.m_6095_(), id)) return;

        // A ScalingRules boss level takes priority, and MobRulesManager is asked only when that
        // gives none.
        Integer boss = rules.bossLevel(id);
        if (boss == null) boss = MobRulesManager.bossLevel(mob.m_6095_(), id);
        // Non-Enemy mobs are skipped unless they have a boss level or passive scaling is enabled.
        if (boss == null && !(mob instanceof Enemy) && !MobConfig.SCALE_PASSIVE_MOBS.get()) return;

        int mobLevel = (boss != null) ? boss : computeLevel(mob, level);
        pd.m_128405_(LEVEL_TAG, mobLevel);

        // Rarity roll — rule-assigned boss levels always scale as-is (no Elite/Legendary).
        int rarity = 0;
        if (boss == null) {
            double roll = mob.m_217043_().m_188500_();
            double legendaryChance = MobConfig.LEGENDARY_CHANCE.get();
            // One roll is checked against stacked ranges. With legendary 0.02 and elite 0.10, a
            // roll below 0.02 is legendary, 0.02 up to 0.12 is elite, and anything higher is
            // normal.
            if (roll < legendaryChance) rarity = 2;
            else if (roll < legendaryChance + MobConfig.ELITE_CHANCE.get()) rarity = 1;
        }
        // Only elite or legendary mobs get RARITY_TAG written.
        if (rarity > 0) pd.m_128405_(RARITY_TAG, rarity);

        double rarityMult = rarity == 2 ? MobConfig.LEGENDARY_STAT_MULTIPLIER.get()
                : rarity == 1 ? MobConfig.ELITE_STAT_MULTIPLIER.get() : 1.0D;
        // All factors multiply, e.g. 1.0 × 1.2 × 1.0 × 1.5 × 2.0 = 3.6, which then scales every
        // level above 1.
        double multiplier = MobConfig.GLOBAL_INTENSITY.get()
                * rules.multiplierFor(id)
                * MobRulesManager.multiplier(mob.m_6095_(), id)
                * rules.dimensionIntensity(level.m_46472_().m_135782_())
                * rarityMult;
        applyModifiers(mob, mobLevel, multiplier);

        List<String> affixes = List.of();
        // Affixes are rolled only for elite or legendary mobs, so boss-level mobs never get any.
        if (rarity > 0) {
            int count = rarity == 2 ? MobConfig.LEGENDARY_AFFIX_COUNT.get()
                    : MobConfig.ELITE_AFFIX_COUNT.get();
            affixes = AffixManager.pickAndApply(mob, count);
        }
        if (rarity == 2 && MobConfig.LEGENDARY_GLOWING.get()) {
            // -1 duration: the effect never expires
            mob.m_7292_(new MobEffectInstance(MobEffects.f_19619_, -1, 0, false, false));
        }

        // The name is built only when m_7770_() is null. It is assembled in order: a level prefix
        // colored by level, the stars, each affix label followed by a space, then the type's name.
        if (MobConfig.SHOW_LEVEL_IN_NAME.get() && mob.m_7770_() == null) {
            MutableComponent name = Component.m_237113_("[Lv." + mobLevel + "] ")
                    .m_130940_(rules.colorForLevel(mobLevel));
            if (rarity == 1) name.m_7220_(Component.m_237113_("★ ").m_130940_(ChatFormatting.GOLD));
            else if (rarity == 2) name.m_7220_(Component.m_237113_("★★ ").m_130940_(ChatFormatting.LIGHT_PURPLE));
            for (String affix : affixes) {
                name.m_7220_(Component.m_237115_("affix.elvorix." + affix)
                        .m_130940_(rarity == 2 ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.GOLD));
                name.m_130946_(" ");
            }
            name.m_7220_(mob.m_6095_().m_20676_());
            mob.m_6593_(name);
        }
    }

    public static int getMobLevel(LivingEntity entity) {
        var pd = entity.getPersistentData();
        // Mobs without LEVEL_TAG report level 1.
        return pd.m_128441_(LEVEL_TAG) ? pd.m_128451_(LEVEL_TAG) : 1;
    }

    /** 0 = normal, 1 = elite, 2 = legendary. */
    public static int getRarity(LivingEntity entity) {
        return entity.getPersistentData().m_128451_(RARITY_TAG);
    }

    public static int dimensionMin(ServerLevel level) {
        return ScalingRules.get().dimensionMinLevel(level.m_46472_().m_135782_());
    }

    /**
     * Resolves the area-based level for a spawn position: the area floor
     * (dimension, biome and structure minimums, cached per chunk section via
     * {@link AreaLevelCache}) plus an optional distance term from the
     * dimension's spawn point.
     */
    public static int areaLevelAt(ServerLevel level, double x, double y, double z) {
        BlockPos pos = BlockPos.m_274561_(x, y, z);
        int floor = AreaLevelCache.floorAt(level, pos);
        int perBlocks = MobConfig.BLOCKS_PER_AREA_LEVEL.get();
        // A value of zero or less turns off the distance term.
        if (perBlocks <= 0) return floor;
        BlockPos spawn = level.m_220360_();
        // Only horizontal distance counts, since y is ignored.
        double distance = Math.sqrt(Math.pow(x - spawn.m_123341_(), 2) + Math.pow(z - spawn.m_123343_(), 2));
        // The cast truncates, so 999 blocks at 500 per level adds 1 and 3000 blocks adds 6.
        return floor + (int) (distance / perBlocks);
    }

    /** Minimum level demanded by the biome at the given position (1 if none). */
    public static int biomeMinAt(ServerLevel level, double x, double y, double z) {
        return level.m_204166_(BlockPos.m_274561_(x, y, z)).m_203543_()
                .map(key -> ScalingRules.get().biomeMinLevel(key.m_135782_())).orElse(1);
    }

    /** Minimum level demanded by the structures covering the given position. */
    public static int structureMinAt(ServerLevel level, double x, double y, double z) {
        return structureMinAt(level, BlockPos.m_274561_(x, y, z), ScalingRules.get());
    }

    /**
     * Max of the structure minimum levels for every structure present at
     * {@code pos} (0 if none).
     */
    static int structureMinAt(ServerLevel level, BlockPos pos, ScalingRules rules) {
        int max = 0;
        try {
            Registry<Structure> registry = level.m_9598_().m_175515_(Registries.f_256944_);
            // Where several structures overlap, the highest minimum wins, and structures without a
            // registry id are skipped.
            for (Structure structure : level.m_215010_().m_220522_(pos).keySet()) {
                ResourceLocation structureId = registry.m_7981_(structure);
                if (structureId != null) max = Math.max(max, rules.structureMinLevel(structureId));
            }
        } catch (Exception ignored) {
            // Never let structure lookup break mob spawning.
        }
        // Returns 0 when no structure applies or the lookup throws. Callers take a max, so this
        // never lowers their floor.
        return max;
    }

    private static int computeLevel(Mob mob, ServerLevel level) {
        int areaLevel = areaLevelAt(level, mob.m_20185_(), mob.m_20186_(), mob.m_20189_());

        int playerLevel = 1;
        Player nearest = level.m_45930_(mob, MobConfig.PLAYER_SEARCH_RADIUS.get());
        if (nearest != null) {
            playerLevel = nearest.getCapability(PlayerLevelProvider.PLAYER_LEVEL)
                    .map(PlayerLevelData::getLevel).orElse(1);
        }

        // The higher of the two is used, e.g. area 8 and player 12 gives 12.
        int base = Math.max(areaLevel, playerLevel);
        int variance = MobConfig.LEVEL_VARIANCE.get();
        // The draw bound is 2·variance+1 and variance is subtracted, so the offset is centered on
        // zero. With variance 2, a base of 12 lands between 10 and 14.
        if (variance > 0) base += mob.m_217043_().m_188503_(variance * 2 + 1) - variance;

        // The maximum is applied first and the dimension minimum last, so when the minimum exceeds
        // the configured maximum, the minimum wins.
        return Math.max(dimensionMin(level), Math.min(base, MobConfig.MAX_MOB_LEVEL.get()));
    }

    /** Applies per-level health, damage, armor and knockback-resistance bonuses, then heals to full. */
    private static void applyModifiers(Mob mob, int level, double multiplier) {
        // For example, level 11 with multiplier 1.5 gives 15 scaled levels. Level 1 or a
        // non-positive multiplier gives zero or less, which skips both the modifiers and the heal.
        double scaledLevels = (level - 1) * multiplier;
        if (scaledLevels <= 0) return;

        // The first two modifiers use MULTIPLY_TOTAL, so 0.05 per level × 15 = 0.75 multiplies the
        // final value by 1.75. The last two are flat additions.
        addModifier(mob, Attributes.f_22276_, HEALTH_UUID, "elvorix:mob_health",
                MobConfig.HEALTH_PER_LEVEL.get() * scaledLevels, AttributeModifier.Operation.MULTIPLY_TOTAL);
        addModifier(mob, Attributes.f_22281_, DAMAGE_UUID, "elvorix:mob_damage",
                MobConfig.DAMAGE_PER_LEVEL.get() * scaledLevels, AttributeModifier.Operation.MULTIPLY_TOTAL);
        addModifier(mob, Attributes.f_22284_, ARMOR_UUID, "elvorix:mob_armor",
                MobConfig.ARMOR_PER_LEVEL.get() * scaledLevels, AttributeModifier.Operation.ADDITION);
        addModifier(mob, Attributes.f_22278_, KNOCKBACK_UUID, "elvorix:mob_kb",
                MobConfig.KNOCKBACK_RESIST_PER_LEVEL.get() * scaledLevels, AttributeModifier.Operation.ADDITION);

        // This runs after all modifiers, so it reads the already raised m_21233_() value.
        mob.m_21153_(mob.m_21233_());
    }

    private static void addModifier(Mob mob, Attribute attr,
                                    UUID uuid, String name, double amount, AttributeModifier.Operation op) {
        AttributeInstance inst = mob.m_21051_(attr);
        // A zero amount adds nothing and leaves any earlier modifier with this UUID in place.
        if (inst == null || amount == 0.0) return;
        // Removing the old modifier first makes repeat calls replace it, unlike
        // AffixManager.addModifier, which skips when one exists.
        if (inst.m_22111_(uuid) != null) inst.m_22120_(uuid);
        inst.m_22125_(new AttributeModifier(uuid, name, amount, op));
    }
}
