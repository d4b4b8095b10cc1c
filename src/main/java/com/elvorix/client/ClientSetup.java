/*
 * Registers, on the client mod bus, a K key mapping for the stats screen and two overlays drawn
 * above the hotbar. The first draws the level text and an XP bar at a configurable corner. The
 * second draws the buffered XP gain, which rises and fades over two seconds. Both read
 * ClientLevelData fresh on every call and return early when f_91074_ is null, when f_92062_ is set
 * or when their PlayerConfig toggle is off.
 */
package com.elvorix.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.elvorix.config.PlayerConfig;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "elvorix", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientSetup {
    public static final KeyMapping OPEN_STATS = new KeyMapping(
            "key.elvorix.open_stats",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_K,
            "key.categories.elvorix"
    );

    private ClientSetup() {}

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_STATS);
    }

    @SubscribeEvent
    public static void onRegisterGuiOverlays(RegisterGuiOverlaysEvent event) {
        event.registerAbove(VanillaGuiOverlay.HOTBAR.id(), "player_level", (gui, guiGraphics, partialTick, width, height) -> {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ == null || mc.f_91066_.f_92062_ || !PlayerConfig.SHOW_HUD.get()) {
                return;
            }

            Font font = gui.m_93082_();
            String levelText = "Lv." + ClientLevelData.level + (ClientLevelData.points > 0 ? " [+" + ClientLevelData.points + "]" : "");
            // The block is at least 60 px wide, the same as the bar, so right-corner placement
            // leaves room for the bar even when the text is short.
            int blockW = Math.max(font.m_92895_(levelText), 60);
            int blockH = 18;

            String corner = PlayerConfig.HUD_CORNER.get();
            int ox = PlayerConfig.HUD_OFFSET_X.get();
            int oy = PlayerConfig.HUD_OFFSET_Y.get();
            // Only the suffix "right" and the prefix "bottom" of HUD_CORNER are checked, and any
            // other value anchors to the top or left. With width 320, offset 4 and blockW 60, a
            // right corner gives x = 256.
            int x = corner.endsWith("right") ? width - ox - blockW : ox;
            int y = corner.startsWith("bottom") ? height - oy - blockH : oy;

            guiGraphics.m_280056_(font, levelText, x, y, 0xFFFFFF, true);

            // A zero or negative xpNeeded gives an empty bar instead of a division, and the ratio
            // is capped at 1. For example, xp 50 of 100 fills 30 of the 60 px.
            double ratio = ClientLevelData.xpNeeded > 0 ? Math.min(1.0, ClientLevelData.xp / ClientLevelData.xpNeeded) : 0;
            int barW = 60;
            int barY = y + 11;
            guiGraphics.m_280509_(x, barY, x + barW, barY + 3, 0xAA000000);
            guiGraphics.m_280509_(x, barY, x + (int) (barW * ratio), barY + 3, 0xFF55FF55);
        });

        event.registerAbove(VanillaGuiOverlay.HOTBAR.id(), "xp_popup", (gui, guiGraphics, partialTick, width, height) -> {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ == null || mc.f_91066_.f_92062_ || !PlayerConfig.SHOW_XP_POPUP.get()) {
                return;
            }
            long start = ClientLevelData.popupStart;
            double amount = ClientLevelData.popupXp;
            if (start == 0 || amount <= 0) {
                return;
            }
            long elapsed = System.currentTimeMillis() - start;
            if (elapsed > 2000) {
                return;
            }
            // Alpha stays at 255 for the first 1400 ms and then falls linearly. At 1700 ms
            // progress is 0.85 and alpha is 127, and once alpha drops below 20 the text is
            // skipped.
            float progress = elapsed / 2000f;
            int alpha = 255;
            if (progress > 0.7f) {
                alpha = (int) (255 * (1f - (progress - 0.7f) / 0.3f));
            }
            if (alpha < 20) {
                return;
            }
            Font font = gui.m_93082_();
            String text = "+" + Math.round(amount) + " XP";
            int x = (width - font.m_92895_(text)) / 2;
            // The text rises 14 px over the two seconds, and alpha is shifted into the top byte of
            // the ARGB color.
            int y = height - 59 - (int) (progress * 14);
            guiGraphics.m_280056_(font, text, x, y, (alpha << 24) | 0x55FF55, true);
        });
    }
}
