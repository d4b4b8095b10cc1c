package com.elvorix.player;

import com.elvorix.stats.StatDefinition;
import com.elvorix.stats.StatModifierDef;
import com.elvorix.stats.StatRegistry;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Synchronizes Forge attribute modifiers with the player's allocated stats.
 *
 * <p>Each stat modifier definition contributes {@code perPoint * pointsAllocated}
 * as one {@link AttributeModifier}, identified by a deterministic UUID derived
 * from the stat id and modifier index. Re-applying all modifiers keeps them
 * consistent with the stored data.
 */
public final class StatModifiers {

    private static final String PREFIX = "elvorix:";

    private StatModifiers() {}

    /** Removes all of this mod's modifiers from the player and re-applies them from data. */
    public static void applyAll(Player player, PlayerLevelData data) {
        // 1. strip previous modifiers owned by elvorix (identified by modifier name prefix)
        for (Attribute attribute : ForgeRegistries.ATTRIBUTES) {
            AttributeInstance instance = player.m_21051_(attribute);
            if (instance == null) {
                continue;
            }
            // The loop iterates over a copy so that removing modifiers does not change the
            // collection being looped over.
            for (AttributeModifier modifier : new ArrayList<>(instance.m_22122_())) {
                // Matching by name prefix also removes modifiers for stats no longer registered,
                // whose UUIDs could not be rebuilt from the registry.
                if (modifier.m_22214_().startsWith(PREFIX)) {
                    instance.m_22120_(modifier.m_22209_());
                }
            }
        }

        // 2. add modifiers for every allocated point
        for (StatDefinition def : StatRegistry.all()) {
            int value = data.getStat(def.id);
            if (value <= 0) {
                continue;
            }
            // The index counts every definition, including ones whose attribute does not resolve.
            // This keeps each later modifier's UUID tied to its position.
            int index = 0;
            for (StatModifierDef mod : def.modifiers) {
                Attribute attribute = resolveAttribute(mod.attribute);
                if (attribute != null) {
                    AttributeInstance instance = player.m_21051_(attribute);
                    if (instance != null) {
                        // This is a name-based UUID from "elvorix:<stat>#<index>", so it is
                        // the same every time for the same stat id and position.
                        UUID uuid = UUID.nameUUIDFromBytes(
                                (PREFIX + def.id + "#" + index).getBytes(StandardCharsets.UTF_8));
                        // Each definition adds one modifier carrying the full total, perPoint ×
                        // value, not one modifier per point.
                        instance.m_22125_(new AttributeModifier(
                                uuid, PREFIX + def.id, mod.perPoint * value,
                                parseOperation(mod.operation)));
                    }
                }
                index++;
            }
        }

        // 3. keep current health within the (possibly reduced) max health
        if (player.m_21223_() > player.m_21233_()) {
            player.m_21153_(player.m_21233_());
        }
    }

    public static Attribute resolveAttribute(String id) {
        // A null key or an unregistered id returns null, and applyAll then skips that modifier.
        ResourceLocation key = ResourceLocation.m_135820_(id);
        return key == null ? null : ForgeRegistries.ATTRIBUTES.getValue(key);
    }

    public static AttributeModifier.Operation parseOperation(String operation) {
        if (operation == null) {
            return AttributeModifier.Operation.ADDITION;
        }
        // Matching ignores case and surrounding spaces. Null or unrecognized text falls back to
        // ADDITION.
        return switch (operation.trim().toUpperCase(Locale.ROOT)) {
            case "MULTIPLY_BASE" -> AttributeModifier.Operation.MULTIPLY_BASE;
            case "MULTIPLY_TOTAL" -> AttributeModifier.Operation.MULTIPLY_TOTAL;
            default -> AttributeModifier.Operation.ADDITION;
        };
    }
}
