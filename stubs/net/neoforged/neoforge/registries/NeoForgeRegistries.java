// Stand-in for the host (NeoForge), not the real class: the keys of NeoForge's own registries.
package net.neoforged.neoforge.registries;

import net.minecraft.resources.Identifier;

public final class NeoForgeRegistries {
    private NeoForgeRegistries() {}

    public static final class Keys {
        private Keys() {}

        public static final Identifier ATTACHMENT_TYPES = Identifier.fromNamespaceAndPath("neoforge", "attachment_types");
    }
}
