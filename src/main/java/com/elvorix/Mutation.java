/*
 * Lists the four mutations, each with the label, description and colour shown to players. A
 * mutation is stored as its ordinal index, so randomIndex rolls an index and byIndex maps it back,
 * giving null for -1 or any other value out of range.
 */
package com.elvorix;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.ChatFormatting;

/** A random bonus a mob can roll. */
public enum Mutation {
    /**
     * The order of these constants fixes the stored indices, so reordering them changes the
     * meaning of saved and synced mobs.
     */
    HEALTH("Tough", "+30% max health", ChatFormatting.LIGHT_PURPLE),
    DAMAGE("Brutal", "+30% damage", ChatFormatting.RED),
    SPEED("Swift", "+30% movement speed", ChatFormatting.AQUA),
    DODGE("Evasive", "+30% dodge chance", ChatFormatting.WHITE);

    /** The +30% strength of every mutation. */
    public static final double BONUS = 0.30;

    /** Dodge cap for mutated mobs. */
    public static final float MAX_MUTATED_DODGE = 0.9F;

    public final String label;
    public final String description;
    public final ChatFormatting color;

    Mutation(String label, String description, ChatFormatting color) {
        this.label = label;
        this.description = description;
        this.color = color;
    }

    public static Mutation byIndex(int index) {
        Mutation[] values = values();
        return index >= 0 && index < values.length ? values[index] : null;
    }

    /** A uniformly random mutation index. */
    public static int randomIndex() {
        // With four constants this returns 0 to 3, and each is equally likely.
        return ThreadLocalRandom.current().nextInt(values().length);
    }
}
