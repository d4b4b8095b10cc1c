// Stand-in for the host (Minecraft), not the real class: the item data kinds the mod uses.
package net.minecraft.core.component;

import net.minecraft.world.item.component.WrittenBookContent;

public final class DataComponents {
    private DataComponents() {}

    public static final DataComponentType<WrittenBookContent> WRITTEN_BOOK_CONTENT = new DataComponentType<>();
}
