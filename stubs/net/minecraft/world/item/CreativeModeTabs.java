// Stand-in for the host (Minecraft), not the real class: the keys of the vanilla creative tabs.
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;

public final class CreativeModeTabs {
    private CreativeModeTabs() {}

    public static final Identifier COMBAT = Identifier.fromNamespaceAndPath("minecraft", "combat");
}
