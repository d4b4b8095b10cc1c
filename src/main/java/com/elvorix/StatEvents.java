package com.elvorix;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowItem;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Applies the stats to gameplay.
 *
 * Strength      → bonus damage           (LivingIncomingDamageEvent)
 * Agility       → attack + move speed    (AttributeModifiers)
 * Vitality      → max health (flat) + healing (x vitality) + damage reduction
 * Dexterity     → bow draw speed + melee hit chance + bonus damage
 * Luck          → crit chance + dodge chance + double loot
 *
 * XP                → on mob kill        (LivingDeathEvent)
 * Level → tab list  → [Lv N] after name  (PlayerEvent.TabListNameFormat)
 * Zones + bosses    → see WorldEvents
 */
public class StatEvents {

    /**
     * Every id this mod creates shares the "elvorix" namespace, as does the payload type in
     * StatsNetwork.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("elvorix", path);
    }

    // Stable modifier ids so we can remove/replace without stacking.
    private static final Identifier AGI_ATTACK_SPEED = id("agility_attack_speed");
    private static final Identifier AGI_MOVE_SPEED = id("agility_movement_speed");
    private static final Identifier VIT_MAX_HEALTH = id("vitality_max_health");

    // ---- XP -------------------------------------------------------------

    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        Safe.run("StatEvents.onDeath", () -> {
            LivingEntity dead = event.getEntity();

            // Only Mob deaths give XP, so armor stands and players give nothing.
            if (!(dead instanceof Mob) || dead instanceof Player) return;

            // Pets count: the last hit may be the player's own tamed animal.
            ServerPlayer receiver = xpReceiver(event.getSource().getEntity());
            if (receiver == null) return;
            // This only changes the message text; the receiver was already resolved through the
            // pet's owner.
            boolean fromPet = !(event.getSource().getEntity() instanceof ServerPlayer);

            int tier = WorldEvents.tierOf(dead);
            // Base XP is the mob's max health, halved for non-enemies and rounded. A 20-health
            // zombie gives 20 and a 10-health cow gives 5, before zone scaling.
            int xp = Zones.scaleXp(StatMath.xpForKill(dead.getMaxHealth(), dead instanceof Enemy), tier);
            boolean boss = WorldEvents.isBoss(dead);
            // The boss multiplier is applied after zone scaling, so it multiplies the zone bonus
            // too.
            if (boss) {
                xp *= Bosses.XP_MULTIPLIER;
                Bosses.announceSlain(receiver.level().getServer(), receiver);
            }

            PlayerStats stats = ElvoRix.stats(receiver);
            // One kill can cross several levels, so the count can be above 1.
            int levelsGained = stats.addXp(xp);

            // The true flag shows this on the action bar instead of in chat.
            receiver.sendSystemMessage(
                    Component.literal("+" + xp + " XP" + (tier > 0 ? " (zone " + tier + ")" : "")
                                    + (fromPet ? " from your pet" : "") + (boss ? " BOSS!" : "") + "  ")
                            .withStyle(ChatFormatting.GREEN)
                            .append(Component.literal("Lv " + stats.level() + "  (" + stats.xp()
                                            + "/" + StatMath.xpToNextLevel(stats.level()) + ")")
                                    .withStyle(ChatFormatting.GRAY)),
                    true);

            if (levelsGained > 0) {
                StatCommands.announceLevelUp(receiver, stats, levelsGained);
                receiver.refreshTabListName(); // the tab list shows the new level
            }
            // Runs on every kill, not only on a level-up, so the client's XP figure stays current.
            ElvoRix.sync(receiver);
        });
    }

    /** The player who owns/earned the kill, or null if no player bears responsibility. */
    private static ServerPlayer xpReceiver(Entity killer) {
        // A pet kill gives XP only while the owner is an online ServerPlayer; otherwise the result
        // is null and the kill gives no XP.
        if (killer instanceof ServerPlayer p) return p;
        // A player's own tamed animal passes the kill credit to its owner.
        if (killer instanceof TamableAnimal pet && pet.getOwner() instanceof ServerPlayer p) return p;
        return null;
    }

    // ---- Combat ----------------------------------------------------------
    // Damage that bypasses invulnerability skips the hurt player's dodge and
    // damage reduction.

    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onIncomingDamage(LivingIncomingDamageEvent event) {
        Safe.run("StatEvents.onIncomingDamage", () -> {
            LivingEntity hurt = event.getEntity();
            DamageSource source = event.getSource();
            // This flag only turns off the hurt player's dodge and reduction; the attacker's
            // bonuses still apply.
            boolean bypassesInvulnerability = source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);

            ThreadLocalRandom r = ThreadLocalRandom.current();

            Entity attacker = source.getEntity();
            // Self-inflicted damage gets no hit roll and no bonus damage.
            ServerPlayer playerAtk = (attacker instanceof ServerPlayer sp && attacker != hurt) ? sp : null;
            ServerPlayer playerHit = (hurt instanceof ServerPlayer sp && !bypassesInvulnerability) ? sp : null;

            // Luck dodge: the player may avoid the hit entirely.
            if (playerHit != null && r.nextFloat() < StatMath.luckDodgeChance(
                    ElvoRix.stats(playerHit).get(Stat.LUCK))) {
                // The dodge roll runs first, so a dodged hit never reaches the attacker's hit or
                // crit rolls.
                event.setCanceled(true);
                playerHit.sendSystemMessage(Component.literal("Dodged!").withStyle(ChatFormatting.AQUA), true);
                return;
            }

            float damage = event.getAmount();

            // Events with zero damage skip the hit roll and all bonuses.
            if (playerAtk != null && damage > 0) {
                PlayerStats stats = ElvoRix.stats(playerAtk);

                // Dexterity hit chance against the mob's own dodge chance.
                if (hurt instanceof Mob) {
                    float dodge = WorldEvents.dodgeChance(hurt);
                    // Each dexterity point lowers the target's dodge by 0.02. Against a dodge of
                    // 0.5, 0 dexterity hits 50% of the time and 25 dexterity always hits.
                    if (r.nextFloat() >= StatMath.hitChance(stats.get(Stat.DEXTERITY), dodge)) {
                        event.setCanceled(true);
                        playerAtk.sendSystemMessage(
                                Component.literal("The mob dodged your attack!").withStyle(ChatFormatting.GRAY), true);
                        return;
                    }
                }

                // Strength and Dexterity: flat bonus damage.
                damage += StatMath.strengthBonusDamage(stats.get(Stat.STRENGTH))
                        + StatMath.dexterityBonusDamage(stats.get(Stat.DEXTERITY));

                if (r.nextFloat() < StatMath.luckCritChance(stats.get(Stat.LUCK))) {
                    damage *= StatMath.CRIT_MULTIPLIER;
                    playerAtk.sendSystemMessage(Component.literal("Critical hit!").withStyle(ChatFormatting.GOLD), true);
                }
            }

            // Scale up damage dealt by mobs that have been level-buffed.
            if (attacker instanceof Mob && damage > 0) {
                // A player is never a Mob, so at most one of the player bonus and the mob
                // multiplier applies to a hit.
                damage *= WorldEvents.damageMultiplier(attacker);
            }

            if (playerHit != null) {
                int vitality = ElvoRix.stats(playerHit).get(Stat.VITALITY);
                // Reduction comes last, so it also scales buffed mob damage. Vitality 100 removes
                // 50%, and the 80% cap is reached at 160.
                damage *= (1f - StatMath.vitalityDamageReduction(vitality));
            }

            // Only write the amount back when it changed.
            if (damage != event.getAmount()) event.setAmount(damage);
        });
    }

    // ---- Tab list level --------------------------------------------------

    @SubscribeEvent
    public void onTabListName(PlayerEvent.TabListNameFormat event) {
        Safe.run("StatEvents.onTabListName", () -> {
            Player player = event.getEntity();
            int level = ElvoRix.stats(player).level();
            // Uses the plain name string, so any styling on the name is replaced by this format.
            event.setDisplayName(Component.literal(player.getName().getString())
                    .append(Component.literal(" [Lv " + level + "]").withStyle(ChatFormatting.RED)));
        });
    }

    // ---- Vitality: healing -------------------------------------------------

    @SubscribeEvent
    public void onHeal(LivingHealEvent event) {
        Safe.run("StatEvents.onHeal", () -> {
            if (!(event.getEntity() instanceof ServerPlayer player)) return;

            int vitality = ElvoRix.stats(player).get(Stat.VITALITY);
            // Zero or negative vitality leaves healing untouched.
            if (vitality <= 0) return;

            // Vitality 50 makes every heal 1.5x.
            event.setAmount(event.getAmount() * StatMath.vitalityHealMultiplier(vitality));
        });
    }

    // ---- Dexterity: faster bow draw ----------------------------------------
    // Bow pull progress is integer use-ticks; dexterity adds fractional extra
    // ticks that are accumulated per player until a whole tick is reached.

    private final Map<Player, float[]> drawProgress = new WeakHashMap<>();

    @SubscribeEvent
    public void onUseItemTick(LivingEntityUseItemEvent.Tick event) {
        Safe.run("StatEvents.onUseItemTick", () -> {
            if (!(event.getEntity() instanceof ServerPlayer player)) return;
            if (!(event.getItem().getItem() instanceof BowItem)) return;

            int dexterity = ElvoRix.stats(player).get(Stat.DEXTERITY);
            if (dexterity <= 0) return;

            // Each player keeps one float of leftover fraction. It stays in the map between draws,
            // and weak keys let entries go once the player object is gone.
            float[] progress = drawProgress.computeIfAbsent(player, p -> new float[1]);
            // Dexterity 30 adds 0.3 per tick, which gives one extra tick about every 3 to 4 ticks.
            progress[0] += StatMath.dexterityDrawSpeed(dexterity);
            int extraTicks = (int) progress[0];
            if (extraTicks <= 0) return;
            // The cast truncates, so only whole ticks are spent and the fraction carries over.
            progress[0] -= extraTicks;

            // Lowering the remaining use duration makes the bow count as drawn for longer.
            event.setDuration(Math.max(1, event.getDuration() - extraTicks));
        });
    }

    // ---- Luck: double loot -----------------------------------------------------
    // Runs at low priority; if the lucky roll hits, every drop stack is
    // duplicated by spawning a copy beside the original.

    @SubscribeEvent(priority = EventPriority.LOW)
    public void onDrops(LivingDropsEvent event) {
        Safe.run("StatEvents.onDrops", () -> {
            // Player deaths are never duplicated.
            if (event.getEntity() instanceof Player) return;
            // Only a direct player kill counts here; unlike XP, a pet's kill does not.
            if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;

            int luck = ElvoRix.stats(player).get(Stat.LUCK);
            float duplicateChance = StatMath.luckDoubleLootChance(luck);
            // A zero chance returns without rolling. Luck 100 gives 25%, and luck 400 or more
            // always duplicates.
            if (duplicateChance <= 0 || ThreadLocalRandom.current().nextFloat() >= duplicateChance) return;

            // Copies are collected first so the drop list isn't modified while iterating.
            List<ItemEntity> copies = new ArrayList<>();
            for (ItemEntity drop : event.getDrops()) {
                ThreadLocalRandom rand = ThreadLocalRandom.current();
                // Each copy gets its own item stack, a small random sideways push and an upward
                // push of 0.2, so it separates from the original.
                ItemEntity copy = new ItemEntity(drop.level(), drop.getX(), drop.getY(), drop.getZ(),
                        drop.getItem().copy(),
                        rand.nextDouble(-0.1, 0.1), 0.2, rand.nextDouble(-0.1, 0.1));
                copy.setDefaultPickUpDelay();
                copies.add(copy);
            }
            // An empty drop list sends no message.
            if (!copies.isEmpty()) {
                event.getDrops().addAll(copies);
                player.sendSystemMessage(
                        Component.literal("Lucky! Double loot!").withStyle(ChatFormatting.LIGHT_PURPLE), true);
            }
        });
    }

    // ---- Modifier application ---------------------------------------------

    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        Safe.run("StatEvents.onLogin", () -> {
            if (!(event.getEntity() instanceof ServerPlayer player)) return;
            applyModifiers(player);
            ElvoRix.sync(player);
            // The saved health is restored after the modifiers so the max health
            // already includes the vitality bonus.
            int saved = ElvoRix.stats(player).savedHealthX100();
            // A saved value of 0 or less is ignored, and the player keeps the current health.
            if (saved > 0) {
                // A saved value of 2550 gives 25.5 health, clamped to the new maximum.
                float target = Math.min(saved / 100f, player.getMaxHealth());
                // Only raises health; it never lowers it.
                if (target > player.getHealth()) player.setHealth(target);
            }
        });
    }

    @SubscribeEvent
    public void onClone(PlayerEvent.Clone event) {
        Safe.run("StatEvents.onClone", () -> {
            // The clone is a new entity, so the modifiers are applied to it again. Replacement by
            // id keeps them from stacking if any were carried over.
            if (event.getEntity() instanceof ServerPlayer player) applyModifiers(player);
        });
    }

    @SubscribeEvent
    public void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        Safe.run("StatEvents.onRespawn", () -> {
            if (!(event.getEntity() instanceof ServerPlayer player)) return;
            applyModifiers(player);
            ElvoRix.sync(player);
            // Full health here already includes the vitality bonus, because the modifiers were
            // applied first.
            player.setHealth(player.getMaxHealth());
        });
    }

    /** (Re)applies the stat-derived attribute modifiers for a player. Idempotent. */
    public static void applyModifiers(ServerPlayer player) {
        // The health clamp at the end matters when vitality dropped, for example after a reset.
        PlayerStats stats = ElvoRix.stats(player);
        int agility = stats.get(Stat.AGILITY);
        int vitality = stats.get(Stat.VITALITY);

        // ADD_MULTIPLIED_BASE adds amount × base, so agility 50 adds 0.5 × 4.0 = 2.0 attack speed.
        setModifier(player, Attributes.ATTACK_SPEED, AGI_ATTACK_SPEED,
                StatMath.agilityAttackSpeed(agility), AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        setModifier(player, Attributes.MOVEMENT_SPEED, AGI_MOVE_SPEED,
                StatMath.agilityMoveSpeed(agility), AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        setModifier(player, Attributes.MAX_HEALTH, VIT_MAX_HEALTH,
                StatMath.vitalityMaxHealth(vitality), AttributeModifier.Operation.ADD_VALUE);

        // Never leave the player with more health than the new maximum.
        if (player.getHealth() > player.getMaxHealth()) player.setHealth(player.getMaxHealth());
    }

    private static void setModifier(ServerPlayer player, Holder<Attribute> attribute,
                                    Identifier id, double amount, AttributeModifier.Operation operation) {
        AttributeInstance instance = player.getAttribute(attribute);
        // A player without this attribute is left unchanged.
        if (instance == null) return;

        // Replace any existing modifier with this id.
        if (instance.getModifier(id) != null) removeModifier(instance, id);
        // An amount of 0 only removes the old modifier, so a zero stat leaves the attribute with
        // no modifier.
        if (amount != 0) instance.addPermanentModifier(new AttributeModifier(id, amount, operation));
    }

    private static Method removeById;

    // Removes the modifier with the given id through reflection; the looked-up
    // method is cached.
    public static void removeModifier(AttributeInstance instance, Identifier id) {
        try {
            // The method is looked up once and kept in the static field; any reflection failure is
            // rethrown as IllegalStateException.
            if (removeById == null) removeById = AttributeInstance.class.getMethod("removeModifier", Identifier.class);
            removeById.invoke(instance, id);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not remove attribute modifier " + id, e);
        }
    }
}
