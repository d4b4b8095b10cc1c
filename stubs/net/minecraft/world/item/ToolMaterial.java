// Stand-in for the host (Minecraft), not the real class: the material of a tool.
package net.minecraft.world.item;

public enum ToolMaterial {
    IRON
}
