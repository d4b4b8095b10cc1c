package com.elvorix;

/**
 * The five stat lines a player can invest points into.
 */
public enum Stat {
    /**
     * Declaration order is the ordinal used as the PlayerStats array index and the sync order.
     * Inserting or reordering constants changes the wire layout.
     */
    STRENGTH("Strength", "+0.1 attack damage per point"),
    AGILITY("Agility", "+1% attack speed, +0.5% movement speed per point"),
    VITALITY("Vitality", "+0.5 hearts max health, +1% healing, +0.5% damage reduction per point"),
    DEXTERITY("Dexterity", "+1% bow draw speed, +2% hit chance per point, +1 attack damage per 5 points"),
    LUCK("Luck", "+1% crit chance, +0.5% dodge chance, +0.25% double loot chance per point");

    /** Player-facing name. */
    public final String displayName;
    /** One-line effect summary shown in the stat panel. */
    public final String description;

    Stat(String displayName, String description) {
        this.displayName = displayName;
        this.description = description;
    }

    /** Stable lowercase id used in command arguments and save keys. */
    public String id() {
        // ROOT locale keeps the id the same on every system locale, for example under Turkish case
        // rules.
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
