// Stand-in for the host (NeoForge), not the real class: posted on the mod bus by the host when registries take their entries.
package net.neoforged.neoforge.registries;

import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {
}
