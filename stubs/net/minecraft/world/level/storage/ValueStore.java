// Stand-in for the host (Minecraft), not the real class: the host's save store: named ints, written and read back.
package net.minecraft.world.level.storage;

import java.util.LinkedHashMap;
import java.util.Map;

public class ValueStore implements ValueInput, ValueOutput {

    public final Map<String, Integer> values = new LinkedHashMap<>();

    @Override
    public void putInt(String key, int value) {
        values.put(key, value);
    }

    @Override
    public int getIntOr(String key, int fallback) {
        return values.getOrDefault(key, fallback);
    }
}
