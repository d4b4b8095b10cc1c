// Stand-in for the host (NeoForge), not the real class: a kind of data attachment: its factory, whether it survives death, and its client sync.
package net.neoforged.neoforge.attachment;

import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.util.ValueIOSerializable;

/**
 * Keeps the builder's settings in public fields that the entity stubs read directly; NeoForge
 * keeps them internal.
 */
public final class AttachmentType<T> {

    public final Function<IAttachmentHolder, T> factory;
    public final boolean copyOnDeath;
    public final BiPredicate<IAttachmentHolder, ServerPlayer> syncPredicate;
    public final StreamCodec<? super RegistryFriendlyByteBuf, T> syncCodec;

    private AttachmentType(Builder<T> builder) {
        factory = builder.factory;
        copyOnDeath = builder.copyOnDeath;
        syncPredicate = builder.syncPredicate;
        syncCodec = builder.syncCodec;
    }

    /**
     * Keeps only the factory, while NeoForge's builder also records a serializer that saves and
     * loads the value.
     */
    public static <T extends ValueIOSerializable> Builder<T> serializable(Supplier<T> factory) {
        return new Builder<>(holder -> factory.get());
    }

    public static <T extends ValueIOSerializable> Builder<T> serializable(Function<IAttachmentHolder, T> factory) {
        return new Builder<>(factory);
    }

    public static final class Builder<T> {
        private final Function<IAttachmentHolder, T> factory;
        private boolean copyOnDeath;
        private BiPredicate<IAttachmentHolder, ServerPlayer> syncPredicate;
        private StreamCodec<? super RegistryFriendlyByteBuf, T> syncCodec;

        private Builder(Function<IAttachmentHolder, T> factory) {
            this.factory = factory;
        }

        public Builder<T> copyOnDeath() {
            copyOnDeath = true;
            return this;
        }

        public Builder<T> sync(StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
            return sync((holder, player) -> true, codec);
        }

        public Builder<T> sync(BiPredicate<IAttachmentHolder, ServerPlayer> predicate,
                               StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
            syncPredicate = predicate;
            syncCodec = codec;
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(this);
        }
    }
}
