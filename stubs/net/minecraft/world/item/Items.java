// Stand-in for the host (Minecraft), not the real class: the vanilla items the mod uses.
package net.minecraft.world.item;

public final class Items {
    private Items() {}

    public static final Item WRITTEN_BOOK = new Item(new Item.Properties());
}
