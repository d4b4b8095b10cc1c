// Stand-in for the host (Minecraft), not the real class: frame timing handed to HUD layers; the stand-in draws no frames.
package net.minecraft.client;

public class DeltaTracker {
}
