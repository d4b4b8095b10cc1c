/*
 * A HUD layer that each frame builds a list of lines (level, XP, remaining XP, a bar row, unspent
 * points, zone tier, distance from the origin and the next zone boundary) and draws them in a
 * translucent box centred vertically at the left edge. Stat lines appear only once the player's
 * PLAYER_STATS attachment exists, while the zone lines are added on every drawn frame. Drawing is
 * skipped with no player or when the GUI is hidden, which is read by reflection through cached
 * fields. Any exception sets a flag on this layer instance, after which render returns at once.
 */
package com.elvorix.client;

import com.elvorix.PlayerStats;
import com.elvorix.ElvoRix;
import com.elvorix.StatMath;
import com.elvorix.Zones;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.gui.GuiLayer;

import org.slf4j.LoggerFactory;

/**
 * Always-on readout on the left edge: level, XP bar and the current zone.
 *
 * <p>Disables itself after the first rendering error instead of throwing every frame.
 */
public class ZoneHud implements GuiLayer {

    private static final int PAD = 4;
    /**
     * Set on the first rendering error and never cleared in this class.
     */
    private boolean broken;

    /**
     * Static cached reflective lookups, shared by all instances and resolved on the first hideGui
     * call.
     */
    private static Field optionsField;
    private static Field hideGuiField;

    @Override
    public void render(GuiGraphicsExtractor g, DeltaTracker delta) {
        if (broken) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || hideGui(mc)) {
            return;
        }

        try {
            Font font = mc.font;
            double x = player.getX();
            double z = player.getZ();
            int tier = Zones.tierAt(x, z);
            // Straight-line distance from 0,0, floored: x = 300, z = 400 gives 500.
            int coordDistance = (int) Math.floor(Math.sqrt(x * x + z * z));
            // The outer edge of this tier's ring, so tier 2 shows 750.
            int nextZoneAt = (int) ((tier + 1) * Zones.ZONE_SIZE);

            PlayerStats stats = player.getExistingDataOrNull(ElvoRix.PLAYER_STATS);
            List<Component> lines = new ArrayList<>();
            // -1 marks no bar row; the loop index never equals it, so without stats every line is
            // drawn as text.
            int barLine = -1;
            double barFraction = 0;
            if (stats != null) {
                int needed = StatMath.xpToNextLevel(stats.level());
                lines.add(Component.literal("Level " + stats.level()).withStyle(ChatFormatting.YELLOW));
                // Locale.ROOT with %,d groups digits with commas whatever the system locale, so
                // 12345 prints as 12,345.
                lines.add(Component.literal(String.format(Locale.ROOT, "XP %,d / %,d",
                        stats.xp(), needed)).withStyle(ChatFormatting.WHITE));
                lines.add(Component.literal(String.format(Locale.ROOT, "%,d XP to next level",
                        Math.max(0, needed - stats.xp()))).withStyle(ChatFormatting.GRAY));
                // The blank line added next is drawn as the XP bar.
                barLine = lines.size();
                barFraction = Math.min(1.0, stats.xp() / (double) needed);
                lines.add(Component.literal(" "));
                if (stats.unspentPoints() > 0) {
                    lines.add(Component.literal(stats.unspentPoints() + " stat points to spend!")
                            .withStyle(ChatFormatting.GREEN));
                }
            }
            lines.add(Component.literal("Zone " + tier).withStyle(Zones.color(tier)));
            lines.add(Component.literal(String.format(Locale.ROOT, "%,d blocks from 0,0", coordDistance))
                    .withStyle(ChatFormatting.GRAY));
            lines.add(Component.literal(String.format(Locale.ROOT, "Next zone at %,d", nextZoneAt))
                    .withStyle(ChatFormatting.DARK_GRAY));

            // The box is at least 80 wide and grows to the widest line's plain-text width.
            int width = 80;
            for (Component line : lines) {
                width = Math.max(width, font.width(line.getString()));
            }
            int lineHeight = 10;
            int height = lineHeight * lines.size();

            int guiH = Draw.guiHeight(g);
            int left = PAD;
            // Centres the box vertically: guiH 240 with 8 lines (height 80) gives top = 120 - 40 -
            // 4 = 76.
            int top = guiH / 2 - height / 2 - PAD;
            Draw.fill(g, left, top, left + width + PAD * 2, top + height + PAD * 2 - 2, 0x90000000);

            for (int i = 0; i < lines.size(); i++) {
                int y = top + PAD + i * lineHeight;
                // The bar row draws a 4-tall bar across the content width, with the green part
                // scaled by barFraction.
                if (i == barLine) {
                    Draw.fill(g, left + PAD, y + 2, left + PAD + width, y + 6, 0xFF333333);
                    Draw.fill(g, left + PAD, y + 2, left + PAD + (int) (width * barFraction), y + 6, 0xFF55FF55);
                } else {
                    Draw.text(g, font, lines.get(i), left + PAD, y);
                }
            }
        } catch (Throwable t) {
            broken = true;
            LoggerFactory.getLogger("elvorix")
                    .error("Zone HUD disabled after a rendering error", t);
        }
    }

    /** {@code mc.options.hideGui}, via reflection; false if it can't be read. */
    private static boolean hideGui(Minecraft mc) {
        try {
            // getField finds only public fields; the hideGui lookup uses the runtime class of the
            // options object.
            if (optionsField == null) {
                optionsField = Minecraft.class.getField("options");
            }
            Object options = optionsField.get(mc);
            if (hideGuiField == null) {
                hideGuiField = options.getClass().getField("hideGui");
            }
            return hideGuiField.getBoolean(options);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return false;
        }
    }
}
