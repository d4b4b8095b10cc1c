/*
 * Holds the zone tier, the rolled mutation index and the boss flag attached to a mob. It is saved
 * to disk through serialize and deserialize and sent to clients through SYNC_CODEC. The codec
 * writes and reads three VarInts in the same order, so any new field has to be added at the same
 * position in both encode and decode.
 */
package com.elvorix;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.util.ValueIOSerializable;

/** Zone tier, rolled mutation (-1 = none) and boss flag of a mob. */
public class MobTier implements ValueIOSerializable {
    public int tier = 0;
    /**
     * -1 means no mutation; mutation() also turns any index out of range into null through
     * Mutation.byIndex.
     */
    public int mutation = -1;
    /** Rolled at spawn: a boss is huge and its buffs are amplified. */
    public boolean boss = false;

    public MobTier() {}

    public MobTier(int tier, int mutation) {
        this.tier = tier;
        this.mutation = mutation;
    }

    public Mutation mutation() {
        return Mutation.byIndex(mutation);
    }

    @Override
    public void serialize(ValueOutput output) {
        output.putInt("tier", tier);
        output.putInt("mutation", mutation);
        // The flag is stored as an int, 1 for true and 0 for false.
        output.putInt("boss", boss ? 1 : 0);
    }

    @Override
    public void deserialize(ValueInput input) {
        // A negative saved tier is raised to 0, but the mutation index is kept unchecked and
        // byIndex handles bad values.
        tier = Math.max(0, input.getIntOr("tier", 0));
        mutation = input.getIntOr("mutation", -1);
        // Only exactly 1 reads as a boss, so a missing key or any other value gives false.
        boss = input.getIntOr("boss", 0) == 1;
    }

    /** Network form: zone, mutation (-1 = none), boss. */
    public static final StreamCodec<RegistryFriendlyByteBuf, MobTier> SYNC_CODEC =
            new StreamCodec<>() {
                @Override
                public MobTier decode(RegistryFriendlyByteBuf buf) {
                    int tier = ByteBufCodecs.VAR_INT.decode(buf);
                    // On the wire -1 is sent as 0 and 3 as 4, so every value stays non-negative
                    // and each fits in one VarInt byte.
                    int mutation = ByteBufCodecs.VAR_INT.decode(buf) - 1; // +1 offset keeps -1 encodable
                    MobTier data = new MobTier(tier, mutation);
                    data.boss = ByteBufCodecs.VAR_INT.decode(buf) == 1;
                    return data;
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, MobTier data) {
                    ByteBufCodecs.VAR_INT.encode(buf, data.tier);
                    ByteBufCodecs.VAR_INT.encode(buf, data.mutation + 1);
                    ByteBufCodecs.VAR_INT.encode(buf, data.boss ? 1 : 0);
                }
            };
}
