// Stand-in for the host (Minecraft), not the real class: a player on the server; keeps what it was shown.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import io.netty.buffer.ByteBuf;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.portal.TeleportTransition;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {

    /** One chat or action-bar line the player was shown. */
    public record Message(Component text, boolean actionBar) {}

    public final List<Message> shown = new ArrayList<>();
    private Component tabListDisplayName;

    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) level;
    }

    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    public void sendSystemMessage(Component message, boolean actionBar) {
        shown.add(new Message(message, actionBar));
    }

    /** Asks the mods for the tab-list name and keeps it. */
    public void refreshTabListName() {
        tabListDisplayName = NeoForge.EVENT_BUS.post(new PlayerEvent.TabListNameFormat(this)).getDisplayName();
    }

    public Component getTabListDisplayName() {
        return tabListDisplayName;
    }

    public void teleport(TeleportTransition transition) {
        level = transition.newLevel();
        setPos(transition.position());
        setRot(transition.yRot(), transition.xRot());
        transition.postTeleportTransition().onTransition(this);
    }

    /**
     * Sends this player's attachment to its own client, when the type syncs and its predicate
     * allows it: encoded into a buffer, decoded onto the client's copy of the player.
     */
    @SuppressWarnings("unchecked")
    public <T> void syncData(Supplier<AttachmentType<T>> type) {
        AttachmentType<T> t = type.get();
        LocalPlayer client = Minecraft.getInstance().player;
        if (t.syncCodec == null || client == null || client.serverPlayer != this
                || !t.syncPredicate.test(this, this)) return;
        StreamCodec<ByteBuf, T> codec = (StreamCodec<ByteBuf, T>) t.syncCodec;
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        codec.encode(buffer, getData(type));
        client.setData(type, codec.decode(buffer));
    }
}
