package com.elvorix;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Which weapons cause bleed, with their chance and amount, and the tooltip
 * lines that describe it.
 */
public final class BleedWeapons {
    private BleedWeapons() {}

    /** Chance and amount for one weapon type. */
    public record Bleed(float chance, int amount) {}

    /** The Setzer: 20% chance for 25 bleed per hit. */
    public static final Bleed SETZER = new Bleed(0.20F, 25);

    /** Bleed data of {@code stack}, or null if it cannot bleed. */
    public static Bleed of(ItemStack stack) {
        // Identity check against the registered item; every other item returns null and cannot
        // bleed.
        if (stack.getItem() == ElvoRix.SETZER.get()) return SETZER;
        return null;
    }

    /** Tooltips: shows the bleed mechanic on bleeding weapons. */
    public static class Tooltips {
        @SubscribeEvent
        public void onTooltip(ItemTooltipEvent event) {
            Safe.run("BleedWeapons.onTooltip", () -> {
                Bleed bleed = of(event.getItemStack());
                if (bleed == null) return;
                List<Component> tip = event.getToolTip();
                // The chance 0.20 prints as 20, and the line reads "Bleed: 20% chance to inflict
                // 25 bleed".
                tip.add(Component.literal(String.format(Locale.ROOT,
                        "Bleed: %d%% chance to inflict %d bleed", Math.round(bleed.chance() * 100), bleed.amount()))
                        .withStyle(ChatFormatting.DARK_RED));
                // Fixed text: it repeats BleedMeter.MAX and BleedEvents.BURST_FRACTION and does
                // not follow changes to them.
                tip.add(Component.literal("Full meter (100): 15% max health damage")
                        .withStyle(ChatFormatting.GRAY));
            });
        }
    }
}
