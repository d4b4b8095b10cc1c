// Stand-in for the host (Minecraft), not the real class: the damage tags the mod checks.
package net.minecraft.tags;

public final class DamageTypeTags {
    private DamageTypeTags() {}

    /** Damage such as falling into the void, which nothing may stop. */
    public static final String BYPASSES_INVULNERABILITY = "bypasses_invulnerability";
}
