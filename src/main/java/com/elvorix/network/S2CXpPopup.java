/*
 * Carries one XP amount from server to client, where handle forwards it to
 * ClientLevelData.addXpPopup on the client's main thread.
 */
package com.elvorix.network;

import com.elvorix.client.ClientLevelData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Server -> client: notifies the client of XP gained, to flash the HUD popup. */
public class S2CXpPopup {

    private final double amount;

    public S2CXpPopup(double amount) {
        this.amount = amount;
    }

    public static void encode(S2CXpPopup msg, FriendlyByteBuf buf) {
        // The amount is the only field on the wire; decode reads back this single double.
        buf.writeDouble(msg.amount);
    }

    public static S2CXpPopup decode(FriendlyByteBuf buf) {
        return new S2CXpPopup(buf.readDouble());
    }

    public static void handle(S2CXpPopup msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientLevelData.addXpPopup(msg.amount));
        ctx.get().setPacketHandled(true);
    }
}
