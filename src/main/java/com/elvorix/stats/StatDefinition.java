package com.elvorix.stats;

import java.util.ArrayList;
import java.util.List;

/**
 * One allocatable stat: a display name plus how much a single point of it adds
 * to each vanilla attribute it affects.
 */
public class StatDefinition {

    /** Unique key, e.g. "strength". */
    public String id;

    /** Display name, e.g. "Strength". */
    public String name;

    /** Point cap for this stat; 0 when not set. */
    public int maxPoints = 0;

    /** attributeId, perPoint, operation (e.g. ADDITION or MULTIPLY_TOTAL). */
    public List<StatModifierDef> modifiers = new ArrayList<>();

    /**
     * Used by Gson; fields absent from the JSON keep their defaults, maxPoints 0 and an empty
     * modifier list.
     */
    public StatDefinition() {} // Gson
    public StatDefinition(String id, String name, List<StatModifierDef> modifiers) {
        // Stats built this way get maxPoints 0, the "not set" value.
        this(id, name, 0, modifiers);
    }

    public StatDefinition(String id, String name, int maxPoints,
                          List<StatModifierDef> modifiers) {
        this.id = id;
        this.name = name;
        this.maxPoints = maxPoints;
        // The list is stored as passed, not copied; the defaults pass immutable List.of lists.
        this.modifiers = modifiers;
    }
}
