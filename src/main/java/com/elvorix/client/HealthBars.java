/*
 * Replaces mob name tags with a line that shows zone tier, mutation, name, a ten-segment health
 * bar and exact health, and adds a bleed bar as a second line. The tag appears only while the
 * local player is looking at a live, visible mob no farther than 25 blocks away. Camera distance
 * and the second line use reflected render-state fields, and a failure marks the field missing,
 * turning that feature off for the rest of the session.
 */
package com.elvorix.client;

import com.elvorix.BleedMeter;
import com.elvorix.MobTier;
import com.elvorix.Mutation;
import com.elvorix.ElvoRix;
import com.elvorix.Safe;
import com.elvorix.WorldEvents;
import com.elvorix.Zones;

import java.lang.reflect.Field;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.TriState;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;

public class HealthBars {

    public static final double MAX_DISTANCE = 25;
    private static final int SEGMENTS = 10;
    private static final String BLOCK = "\u2588";

    /**
     * Low priority lets this handler run after most others, so the content and visibility it sets
     * win.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public void onNameTag(RenderNameTagEvent.CanRender event) {
        Safe.run("HealthBars.onNameTag", () -> {
            if (!(event.getEntity() instanceof Mob mob)) return;
            if (mob.isInvisible() || !mob.isAlive()) return;

            double distanceSq = distanceSq(event.getEntityRenderState());
            // A distance of -1, meaning unavailable, hides the tag. The limit compared here is 25²
            // = 625.
            if (distanceSq < 0 || distanceSq > MAX_DISTANCE * MAX_DISTANCE) return;

            if (!isLookingAt(mob)) return;

            float max = mob.getMaxHealth();
            float health = Math.max(0f, Math.min(mob.getHealth(), max));
            float fill = max > 0f ? health / max : 0f;

            // Any positive health shows at least one segment. For example, with 20 max health, 13
            // health gives 0.65 × 10 = 6.5, which rounds to 7 green segments; 0.4 health gives
            // 0.2, which is raised to 1.
            int filled = health > 0f ? Math.max(1, Math.round(fill * SEGMENTS)) : 0;
            ChatFormatting color = fill > 0.6f ? ChatFormatting.GREEN
                    : fill > 0.3f ? ChatFormatting.YELLOW : ChatFormatting.RED;

            MutableComponent line = Component.literal("");

            MobTier tier = mob.getExistingDataOrNull(ElvoRix.MOB_TIER);
            if (tier != null) {
                if (WorldEvents.isHostile(mob)) {
                    // The zone label is shown only for hostile mobs, matching the tier that
                    // WorldEvents applies.
                    line.append(Component.literal("[Zone " + tier.tier + "] ").withStyle(Zones.color(tier.tier)));
                }
                Mutation mutation = tier.mutation();
                if (mutation != null) line.append(Component.literal("[" + mutation.label + "] ").withStyle(mutation.color));
            }

            Component original = event.getOriginalContent();
            // The mob's original name stays after the tags, followed by a space.
            if (original != null) line.append(original).append(Component.literal(" "));

            line.append(Component.literal(BLOCK.repeat(filled)).withStyle(color));
            line.append(Component.literal(BLOCK.repeat(SEGMENTS - filled)).withStyle(ChatFormatting.DARK_GRAY));
            line.append(Component.literal(" " + fmt(health) + " / " + fmt(max)).withStyle(ChatFormatting.WHITE));

            event.setContent(line);
            // Forces the tag to render even when the game would hide it, such as for unnamed mobs.
            event.setCanRender(TriState.TRUE);

            BleedMeter meter = mob.getExistingDataOrNull(ElvoRix.BLEED);
            int bleed = meter == null ? 0 : meter.current(mob.level().getGameTime());
            if (bleed > 0) {
                // For example, bleed at half of MAX fills 5 segments, and any positive bleed fills
                // at least 1.
                int bleedFilled = Math.max(1, Math.round(bleed / (float) BleedMeter.MAX * SEGMENTS));
                MutableComponent bleedLine = Component.literal("Bleed ")
                        .withStyle(ChatFormatting.DARK_RED)
                        .append(Component.literal(BLOCK.repeat(bleedFilled)).withStyle(ChatFormatting.DARK_RED))
                        .append(Component.literal(BLOCK.repeat(SEGMENTS - bleedFilled)).withStyle(ChatFormatting.DARK_GRAY))
                        .append(Component.literal(" " + bleed + " / " + BleedMeter.MAX).withStyle(ChatFormatting.RED));
                // The second line is written only while bleed is positive; otherwise scoreText is
                // left as it was.
                setSecondLine(event.getEntityRenderState(), bleedLine);
            }
        });
    }

    // True when the mob's centre lies close enough to the player's look ray.
    private static boolean isLookingAt(Mob mob) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return false;

        // Yaw and pitch in degrees are turned into a look vector of length 1, so the dot product
        // below is a distance along the ray.
        double yaw = Math.toRadians(player.getYRot());
        double pitch = Math.toRadians(player.getXRot());
        double lx = -Math.sin(yaw) * Math.cos(pitch);
        double ly = -Math.sin(pitch);
        double lz = Math.cos(yaw) * Math.cos(pitch);

        double height = mob.getBbHeight();
        double width = mob.getBbWidth();
        double dx = mob.getX() - player.getX();
        // The target point is the mob's vertical centre, measured from the player's eyes.
        double dy = (mob.getY() + height / 2) - player.getEyeY();
        double dz = mob.getZ() - player.getZ();

        double along = dx * lx + dy * ly + dz * lz;
        // Mobs behind the player, or more than 25 blocks along the ray, are rejected.
        if (along <= 0 || along > MAX_DISTANCE) return false;

        // Removing the along-ray part leaves the perpendicular offset from the ray.
        double px = dx - along * lx;
        double py = dy - along * ly;
        double pz = dz - along * lz;
        double perpendicular = Math.sqrt(px * px + py * py + pz * pz);
        // The tolerance is half the larger bounding-box side plus 0.15. For example, a 0.6 by 1.95
        // mob accepts offsets up to 1.125.
        return perpendicular <= Math.max(width, height) / 2 + 0.15;
    }

    private static Field scoreTextField;
    private static boolean scoreTextMissing;

    private static void setSecondLine(EntityRenderState state, Component component) {
        // After one failure the field is never looked up again.
        if (scoreTextMissing || state == null) return;
        try {
            if (scoreTextField == null) scoreTextField = EntityRenderState.class.getField("scoreText");
            scoreTextField.set(state, component);
        } catch (ReflectiveOperationException | RuntimeException e) {
            scoreTextMissing = true;
        }
    }

    private static String fmt(float value) {
        // Values within 0.05 of a whole number print as integers, so 19.97 prints as "20", and
        // others print with one decimal, so 12.5 prints as "12.5". Locale.ROOT keeps the decimal
        // point a dot.
        return Math.abs(value - Math.round(value)) < 0.05f ? String.valueOf(Math.round(value)) : String.format(Locale.ROOT, "%.1f", value);
    }

    private static Field distanceField;
    private static boolean distanceFieldMissing;

    private static double distanceSq(EntityRenderState state) {
        if (distanceFieldMissing || state == null) return -1;
        try {
            if (distanceField == null) distanceField = EntityRenderState.class.getField("distanceToCameraSq");
            return ((Number) distanceField.get(state)).doubleValue();
        } catch (ReflectiveOperationException | ClassCastException e) {
            distanceFieldMissing = true;
            return -1;
        }
    }
}
