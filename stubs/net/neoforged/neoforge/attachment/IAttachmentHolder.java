// Stand-in for the host (NeoForge), not the real class: something that carries mod data attachments (every entity).
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

public interface IAttachmentHolder {

    /** The value, created through the type's factory the first time it is asked for. */
    <T> T getData(Supplier<AttachmentType<T>> type);

    <T> T setData(Supplier<AttachmentType<T>> type, T value);

    <T> T getExistingDataOrNull(Supplier<AttachmentType<T>> type);
}
