/*
 * A non-pausing screen that draws a centred character panel from the local player's attached stats
 * and sends spend or reset requests to the server. init lays out one +1/+5 button pair per Stat
 * value, and drawPanel draws each stat's text at the same row offsets, so both must walk
 * Stat.values() in the same order. The panel is drawn in extractBackground on top of the default
 * background, with a loading message while the stats attachment is absent. The buttons only send a
 * SpendStatPayload and change nothing locally; the shown values change once the attached data
 * does.
 */
package com.elvorix.client;

import com.elvorix.PlayerStats;
import com.elvorix.ElvoRix;
import com.elvorix.Stat;
import com.elvorix.StatCommands;
import com.elvorix.StatMath;
import com.elvorix.StatsNetwork;
import com.elvorix.Zones;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.slf4j.LoggerFactory;

/** Character sheet: level, XP, and per-stat +1/+5 spend buttons. */
public class StatsScreen extends Screen {

    /**
     * Layout constants shared by init and drawPanel so buttons line up with their rows: rows begin
     * ROWS_TOP below the panel top and sit ROW_H apart.
     */
    private static final int PANEL_W = 320;
    private static final int PANEL_H = 236;
    private static final int ROW_H = 30;
    private static final int ROWS_TOP = 64;
    /**
     * Panel origin, set in init and read by drawPanel.
     */
    private int left;
    private int top;

    // After the first drawing error the panel is no longer drawn for the rest of the session.
    private boolean drawFailed;

    public StatsScreen() {
        super(Component.literal("Character Stats"));
    }

    /**
     * Null when there is no local player or the PLAYER_STATS attachment does not exist yet;
     * getExistingDataOrNull does not create it.
     */
    private static PlayerStats clientStats() {
        LocalPlayer player = Minecraft.getInstance().player;
        return player == null ? null : player.getExistingDataOrNull(ElvoRix.PLAYER_STATS);
    }

    @Override
    protected void init() {
        // Centres the panel, e.g. a 480-wide GUI gives left = (480 - 320) / 2 = 80; an odd
        // leftover is floored.
        left = (width - PANEL_W) / 2;
        top = (height - PANEL_H) / 2;

        Stat[] stats = Stat.values();
        for (int i = 0; i < stats.length; i++) {
            final int index = i;
            int y = top + ROWS_TOP + i * ROW_H;
            // The stat is sent as its position in Stat.values(), captured in a final local for the
            // lambda. +1 spans PANEL_W-76 to -44 and +5 spans -40 to -8, leaving a 4-unit gap and
            // an 8-unit right margin.
            addRenderableWidget(Button.builder(Component.literal("+1"), b -> send(index, 1))
                    .pos(left + PANEL_W - 76, y).size(32, 20).build());
            addRenderableWidget(Button.builder(Component.literal("+5"), b -> send(index, 5))
                    .pos(left + PANEL_W - 40, y).size(32, 20).build());
        }

        // Bottom buttons sit 28 above the panel's lower edge, so the 20-tall buttons leave an
        // 8-unit margin.
        int buttonY = top + PANEL_H - 28;
        addRenderableWidget(Button.builder(Component.literal("Reset Points"), b -> send(StatsNetwork.RESET, 0))
                .pos(left + 8, buttonY).size(100, 20).build());
        // Right-aligned: PANEL_W - 108 + 100 ends 8 units from the right edge, mirroring Reset's
        // 8-unit left margin.
        addRenderableWidget(Button.builder(Component.literal("Close"), b -> onClose())
                .pos(left + PANEL_W - 108, buttonY).size(100, 20).build());
    }

    // A stat index of StatsNetwork.RESET with amount 0 asks the server to reset points.
    private static void send(int stat, int amount) {
        ClientPacketDistributor.sendToServer(new StatsNetwork.SpendStatPayload(stat, amount));
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Drawn first so the panel sits on top of the default background.
        super.extractBackground(g, mouseX, mouseY, partialTick);

        if (drawFailed) {
            return;
        }
        try {
            drawPanel(g);
        } catch (Throwable t) {
            drawFailed = true;
            LoggerFactory.getLogger("elvorix")
                    .error("Stats screen text failed to draw", t);
        }
    }

    private void drawPanel(GuiGraphicsExtractor g) throws ReflectiveOperationException {
        // Background fill first, then one-unit lines along the top and bottom edges drawn over it.
        Draw.fill(g, left, top, left + PANEL_W, top + PANEL_H, 0xE0101018);
        Draw.fill(g, left, top, left + PANEL_W, top + 1, 0xFF8A6D3B);
        Draw.fill(g, left, top + PANEL_H - 1, left + PANEL_W, top + PANEL_H, 0xFF8A6D3B);

        Draw.text(g, this.font, Component.literal("Character Stats")
                .withStyle(ChatFormatting.GOLD), left + 8, top + 7);

        PlayerStats stats = clientStats();
        if (stats == null) {
            Draw.text(g, this.font, Component.literal("Loading stats from the server...")
                    .withStyle(ChatFormatting.GRAY), left + 8, top + 24);
            return;
        }

        int needed = StatMath.xpToNextLevel(stats.level());
        Draw.text(g, this.font, Component.literal("Level " + stats.level())
                .withStyle(ChatFormatting.YELLOW), left + 8, top + 22);
        String xp = "XP " + stats.xp() + " / " + needed;
        Draw.text(g, this.font, Component.literal(xp).withStyle(ChatFormatting.GRAY),
                left + PANEL_W - 8 - this.font.width(xp), top + 22);

        int barX = left + 8;
        int barY = top + 33;
        int barW = PANEL_W - 16;
        Draw.fill(g, barX, barY, barX + barW, barY + 4, 0xFF333333);
        // Double division keeps the fraction; the cap at 1 keeps xp above needed inside the bar.
        // Example: xp 150, needed 400 gives 0.375 × 304 = 114 units of green.
        Draw.fill(g, barX, barY, barX + (int) (barW * Math.min(1.0, stats.xp() / (double) needed)),
                barY + 4, 0xFF55FF55);

        MutableComponent points = Component.literal("Unspent points: ")
                .withStyle(ChatFormatting.WHITE)
                .append(Component.literal(String.valueOf(stats.unspentPoints()))
                        .withStyle(stats.unspentPoints() > 0 ? ChatFormatting.GREEN : ChatFormatting.GRAY));
        Draw.text(g, this.font, points, left + 8, top + 44);

        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null) {
            // Uses the zone tier at the player's current position, so the hit chance changes as
            // the player moves.
            int tier = Zones.tierAt(player.getX(), player.getZ());
            String hitChance = "Hit chance here: " + StatMath.pct(StatMath.hitChance(
                    stats.get(Stat.DEXTERITY), Zones.mobDodgeChance(tier)));
            Draw.text(g, this.font, Component.literal(hitChance).withStyle(ChatFormatting.GRAY),
                    left + PANEL_W - 8 - this.font.width(hitChance), top + 44);
        }

        Stat[] allStats = Stat.values();
        for (int i = 0; i < allStats.length; i++) {
            Stat stat = allStats[i];
            int y = top + ROWS_TOP + i * ROW_H;
            // Alternating bands, brighter on even rows; each band is ROW_H - 2 tall, leaving a
            // 2-unit gap before the next row.
            Draw.fill(g, left + 4, y - 3, left + PANEL_W - 4, y + ROW_H - 5,
                    i % 2 == 0 ? 0x30FFFFFF : 0x18FFFFFF);

            MutableComponent value = Component.literal(stat.displayName + ": ")
                    .withStyle(statColor(stat))
                    .append(Component.literal(String.valueOf(stats.get(stat)))
                            .withStyle(ChatFormatting.WHITE));
            Draw.text(g, this.font, value, left + 8, y + 1);
            // Second line of the row: the effect summary for the stat's current value.
            Draw.text(g, this.font, Component.literal(StatCommands.effectSummary(stat, stats.get(stat)))
                    .withStyle(ChatFormatting.GRAY), left + 8, y + 12);
        }
    }

    private static ChatFormatting statColor(Stat stat) {
        // A switch expression over an enum must cover every constant to compile, so a new Stat
        // needs a colour here.
        return switch (stat) {
            case STRENGTH -> ChatFormatting.RED;
            case DEXTERITY -> ChatFormatting.GREEN;
            case AGILITY -> ChatFormatting.AQUA;
            case VITALITY -> ChatFormatting.LIGHT_PURPLE;
            case LUCK -> ChatFormatting.GOLD;
        };
    }

    // Pressing the open-stats key again closes the screen.
    @Override
    public boolean keyPressed(KeyEvent event) {
        try {
            // Compares the raw key code with the bound key and consumes the event; if reading the
            // binding throws, the key falls through to default handling, such as Escape.
            if (event.key() == Keybinds.OPEN_STATS.getKey().getValue()) {
                this.onClose();
                return true;
            }
        } catch (Throwable ignored) {
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running while the sheet is open.
        return false;
    }
}
