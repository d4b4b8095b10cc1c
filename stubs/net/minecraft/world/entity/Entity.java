// Stand-in for the host (Minecraft), not the real class: anything in a level, with a position, a name and mod data attachments.
package net.minecraft.world.entity;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueStore;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.common.util.ValueIOSerializable;

public abstract class Entity implements IAttachmentHolder {

    private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();
    private final String typeName;
    protected Level level;
    private double x, y, z;
    private float yRot, xRot;
    private float width = 0.6F, height = 1.8F;
    private Component customName;

    protected Entity(Level level, String typeName) {
        this.level = level;
        this.typeName = typeName;
    }

    public Level level() {
        return level;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setPos(Vec3 position) {
        setPos(position.x(), position.y(), position.z());
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    /** Turns the entity: yaw 0 looks along +z, pitch 90 looks straight down. */
    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    protected void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getBbWidth() {
        return width;
    }

    public float getBbHeight() {
        return height;
    }

    public double getEyeY() {
        return y + height * 0.9;
    }

    public Component getName() {
        return customName != null ? customName : Component.literal(typeName);
    }

    public void setCustomName(Component name) {
        customName = name;
    }

    /** The stand-in has no invisibility effects. */
    public boolean isInvisible() {
        return false;
    }

    public boolean isAlive() {
        return true;
    }

    // ---- attachments -------------------------------------------------------

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getData(Supplier<AttachmentType<T>> type) {
        AttachmentType<T> t = type.get();
        return (T) attachments.computeIfAbsent(t, k -> t.factory.apply(this));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T setData(Supplier<AttachmentType<T>> type, T value) {
        return (T) attachments.put(type.get(), value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getExistingDataOrNull(Supplier<AttachmentType<T>> type) {
        return (T) attachments.get(type.get());
    }

    /**
     * What the host does when an entity is replaced by a new one (a player respawning): each
     * attachment is saved and loaded into a fresh value made for this entity; after a death only
     * the copyOnDeath ones are.
     */
    public void copyAttachmentsFrom(Entity original, boolean death) {
        original.attachments.forEach((type, value) -> {
            if ((death && !type.copyOnDeath) || !(value instanceof ValueIOSerializable saved)) return;
            ValueStore store = new ValueStore();
            saved.serialize(store);
            Object copy = type.factory.apply(this);
            ((ValueIOSerializable) copy).deserialize(store);
            attachments.put(type, copy);
        });
    }
}
