/*
 * Shows the synced level, XP, points and zone minimums in a fixed header, and lists each stat
 * entry with wrapped bonus text and -/+ buttons in a scrolling viewport between header and footer.
 * m_7856_ copies ClientLevelData.entries into snapshot, lays out rows, clamps scrollAmount and
 * creates buttons at row positions shifted by that offset. Rendering draws rows from the same
 * layout, clipped to the viewport, and calls m_232761_ when the live entries differ from the
 * snapshot. Buttons send C2SSpendPoint packets, and the plus button also updates local points and
 * value at once.
 */
package com.elvorix.client;

import com.elvorix.config.PlayerConfig;
import com.elvorix.network.C2SSpendPoint;
import com.elvorix.network.NetworkHandler;
import com.elvorix.network.S2CSyncLevelData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

/**
 * Stats screen: always shows its full content and scrolls within a
 * viewport clamped to the screen. Bonus text is word-wrapped to the panel width.
 */
public class PlayerStatsScreen extends Screen {
    /**
     * Pixel layout constants: the panel is inset SIDE_MARGIN from every screen edge, and the list
     * viewport excludes HEADER_HEIGHT at the top and FOOTER_HEIGHT at the bottom.
     * BUTTON_BLOCK_WIDTH reserves room on the right for both row buttons.
     */
    private static final int SIDE_MARGIN = 20;
    private static final int HEADER_HEIGHT = 92;
    private static final int FOOTER_HEIGHT = 34;
    private static final int ROW_GAP = 6;
    private static final int BUTTON_SIZE = 20;
    private static final int BUTTON_BLOCK_WIDTH = 56;

    /** Snapshot of the latest synced entries, to detect mid-frame replacements. */
    private List<S2CSyncLevelData.Entry> snapshot = new java.util.ArrayList<>();
    /** Wrapped layout rows: each entry with its wrapped bonus lines and pixel rect. */
    private final List<RowLayout> rows = new java.util.ArrayList<>();
    /**
     * Pixels scrolled from the top of the content. Both m_7856_ and mouse scrolling keep it
     * between 0 and content height minus viewport height.
     */
    private int scrollAmount = 0;

    private static final class RowLayout {
        final S2CSyncLevelData.Entry entry;
        final int contentY;   // top of the row inside the scrolled content
        final int height;     // full row height including wrapped lines
        final List<FormattedCharSequence> bonusLines;

        RowLayout(S2CSyncLevelData.Entry entry, int contentY, int height, List<FormattedCharSequence> bonusLines) {
            this.entry = entry;
            this.contentY = contentY;
            this.height = height;
            this.bonusLines = bonusLines;
        }
    }

    public PlayerStatsScreen() {
        super(Component.m_237115_("screen.elvorix.stats.title"));
    }

    private int panelLeft() { return SIDE_MARGIN; }
    private int panelWidth() { return this.f_96543_ - 2 * SIDE_MARGIN; }
    private int panelTop() { return SIDE_MARGIN; }
    private int panelBottom() { return this.f_96544_ - SIDE_MARGIN; }
    private int listViewTop() { return panelTop() + HEADER_HEIGHT; }
    private int listViewBottom() { return panelBottom() - FOOTER_HEIGHT; }

    private int textMaxWidth() {
        // The wrap width leaves 12 px of padding on each side plus the button block, and never
        // goes below 80. For example, a 320 px wide screen gives 280 - 24 - 56 = 200.
        return Math.max(80, panelWidth() - 24 - BUTTON_BLOCK_WIDTH);
    }

    @Override
    protected void m_7856_() {
        // A copy rather than the live list, so entriesChanged can detect a later replacement or
        // reordering.
        this.snapshot = new java.util.ArrayList<>(ClientLevelData.entries);
        // The rows are laid out first, so the scroll offset is clamped against the new rows.
        rebuildLayout();
        int maxScroll = Math.max(0, contentHeight() - (listViewBottom() - listViewTop()));
        this.scrollAmount = Math.max(0, Math.min(this.scrollAmount, maxScroll));

        int left = panelLeft();
        int width = panelWidth();
        int top = listViewTop();
        int bottom = listViewBottom();

        for (RowLayout row : rows) {
            S2CSyncLevelData.Entry entry = row.entry;
            // Rows that overlap the viewport even partly keep visible buttons, and the rest are
            // hidden, because buttons are drawn after the clip is removed.
            int buttonY = top + row.contentY - this.scrollAmount;
            boolean visible = buttonY + BUTTON_SIZE > top && buttonY < bottom;

            Button minus = Button.m_253074_(Component.m_237113_("-"),
                            btn -> NetworkHandler.CHANNEL.sendToServer(C2SSpendPoint.refund(entry.id)))
                    .m_252987_(left + width - BUTTON_BLOCK_WIDTH, buttonY, BUTTON_SIZE, BUTTON_SIZE)
                    .m_253136_();
            // Refund is enabled only when the config allows it and the entry has at least one
            // point.
            minus.f_93623_ = PlayerConfig.ALLOW_REFUND.get() && entry.value > 0;
            minus.f_93624_ = visible;
            this.m_142416_(minus);

            Button plus = Button.m_253074_(Component.m_237113_("+"),
                            btn -> {
                                NetworkHandler.CHANNEL.sendToServer(C2SSpendPoint.spend(entry.id));
                                // The spend is applied locally before any server reply, with
                                // points floored at zero. The button is disabled to block a second
                                // click in the meantime.
                                ClientLevelData.points = Math.max(0, ClientLevelData.points - entry.nextCost);
                                entry.value++;
                                btn.f_93623_ = false;
                            })
                    .m_252987_(left + width - BUTTON_BLOCK_WIDTH + BUTTON_SIZE + 8, buttonY, BUTTON_SIZE, BUTTON_SIZE)
                    .m_253136_();
            // A maxPoints of 0 means no cap. Otherwise plus is disabled at the cap, or when points
            // fall short of nextCost.
            boolean maxed = entry.maxPoints > 0 && entry.value >= entry.maxPoints;
            plus.f_93623_ = !maxed && ClientLevelData.points >= entry.nextCost;
            plus.f_93624_ = visible;
            this.m_142416_(plus);
        }

        // Footer buttons are 95 px wide, inset 12 px from the panel sides and 6 px above its
        // bottom.
        int footerY = panelBottom() - BUTTON_SIZE - 6;
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), btn -> this.m_7379_())
                .m_252987_(left + 12, footerY, 95, 20)
                .m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237115_("screen.elvorix.stats.respec"),
                        btn -> NetworkHandler.CHANNEL.sendToServer(C2SSpendPoint.respec()))
                .m_252987_(left + width - 95 - 12, footerY, 95, 20)
                .m_253136_());
    }

    private void rebuildLayout() {
        rows.clear();
        int y = 0;
        int maxWidth = textMaxWidth();
        for (S2CSyncLevelData.Entry entry : snapshot) {
            String bonus = entry.bonus;
            // Costs above 1 are appended to the bonus text. For example, "+5% dmg" with nextCost 3
            // becomes "+5% dmg  [+1 = 3 pt]".
            if (entry.nextCost > 1) {
                bonus = bonus.isEmpty() ? "[+1 = " + entry.nextCost + " pt]" : bonus + "  [+1 = " + entry.nextCost + " pt]";
            }
            List<FormattedCharSequence> lines = bonus.isEmpty()
                    ? List.of()
                    : this.f_96547_.m_92923_(FormattedText.m_130775_(bonus), maxWidth);
            // Space for one bonus line is kept even when the text is empty, so every row is at
            // least 12 + 10 = 22 px tall. Two wrapped lines give 32 px, and the next row starts 6
            // px below.
            int bonusLines = Math.max(1, lines.size());
            int contentHeight = 12 + bonusLines * 10;
            int height = Math.max(20, contentHeight);
            rows.add(new RowLayout(entry, y, height, lines));
            y += height + ROW_GAP;
        }
    }

    private int contentHeight() {
        if (rows.isEmpty()) {
            // Builds the rows if none exist yet; an empty snapshot still yields 0.
            rebuildLayout();
        }
        if (rows.isEmpty()) return 0;
        RowLayout last = rows.get(rows.size() - 1);
        return last.contentY + last.height;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int viewHeight = listViewBottom() - listViewTop();
        int maxScroll = Math.max(0, contentHeight() - viewHeight);
        if (maxScroll <= 0) {
            return super.m_6050_(mouseX, mouseY, delta);
        }

        // Each wheel unit moves 16 px, and a positive delta scrolls toward the top. Button
        // positions are computed from scrollAmount only in m_7856_, and m_232761_ is called after
        // each change.
        this.scrollAmount = (int) Math.max(0, Math.min(maxScroll, this.scrollAmount - delta * 16));
        this.m_232761_();
        return true;
    }

    private int panelHeightUnused() { return 0; }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        // Calls m_232761_ before drawing whenever a sync has changed the entries while the screen
        // is open.
        if (entriesChanged()) {
            this.m_232761_();
        }

        int left = panelLeft();
        int top = panelTop();
        int width = panelWidth();
        int bottom = panelBottom();
        int innerTop = listViewTop();
        int innerBottom = listViewBottom();

        graphics.m_280509_(left - 4, top - 4, left + width + 4, bottom + 4, 0xC0101010);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, top + 8, 0xFFFFFF);

        String levelText = Component.m_237110_("screen.elvorix.stats.level", ClientLevelData.level).getString()
                + String.format(Locale.ROOT, "  (%.0f / %.0f XP)", ClientLevelData.xp, ClientLevelData.xpNeeded);
        graphics.m_280056_(this.f_96547_, levelText, left + 12, top + 26, 0xA0FFA0, false);
        graphics.m_280614_(this.f_96547_,
                Component.m_237110_("screen.elvorix.stats.points", ClientLevelData.points),
                left + 12, top + 40, 0xFFD700, false);
        graphics.m_280614_(this.f_96547_,
                Component.m_237110_("screen.elvorix.stats.zone", ClientLevelData.zoneLevel),
                left + 12, top + 54, 0x9090FF, false);
        // A structure minimum of 0 or less is shown as a dash.
        String structureMin = ClientLevelData.structureMin > 0 ? String.valueOf(ClientLevelData.structureMin) : "-";
        graphics.m_280614_(this.f_96547_,
                Component.m_237110_("screen.elvorix.stats.minimums", ClientLevelData.dimensionMin, ClientLevelData.biomeMin, structureMin),
                left + 12, top + 68, 0x808080, false);

        // Render wrapped bonus text for each visible row, clipped to the inner viewport.
        graphics.m_280588_(left, innerTop, left + width, innerBottom);
        for (RowLayout row : rows) {
            S2CSyncLevelData.Entry entry = row.entry;
            int renderY = innerTop + row.contentY - this.scrollAmount;
            // Rows entirely above or below the viewport are skipped, while partly visible rows are
            // drawn and cut by the clip.
            if (renderY + row.height < innerTop || renderY > innerBottom) continue;

            String label = entry.name + ": " + entry.value + (entry.maxPoints > 0 ? "/" + entry.maxPoints : "");
            graphics.m_280056_(this.f_96547_, label, left + 12, renderY + 2, 0xFFFFFF, false);
            int lineY = renderY + 12;
            for (var line : row.bonusLines) {
                graphics.m_280649_(this.f_96547_, line, left + 12, lineY, 0x808080, false);
                lineY += 10;
            }
        }
        graphics.m_280618_();

        // Scroll indicator when content overflows.
        int overflow = Math.max(0, contentHeight() - (innerBottom - innerTop));
        if (overflow > 0) {
            // Shows the current offset against the largest possible one, for example 40/120.
            String hint = "▲▼ " + this.scrollAmount + "/" + overflow;
            graphics.m_280056_(this.f_96547_, hint, left + width - BUTTON_BLOCK_WIDTH - 60, innerBottom + 4, 0x606060, false);
        }

        // The super call draws the added buttons last, after the clip is removed, so they appear
        // over the panel.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /** Detects if the server pushed new entries mid-frame (sync arrived while open). */
    private boolean entriesChanged() {
        List<S2CSyncLevelData.Entry> live = ClientLevelData.entries;
        if (live.size() != snapshot.size()) return true;
        for (int i = 0; i < live.size(); i++) {
            S2CSyncLevelData.Entry a = live.get(i);
            S2CSyncLevelData.Entry b = snapshot.get(i);
            // Only id and value are compared, entry by entry in order, so a change in any other
            // field alone goes undetected.
            if (!a.id.equals(b.id) || a.value != b.value) return true;
        }
        return false;
    }

    @Override
    public boolean m_7043_() { return false; }
}
