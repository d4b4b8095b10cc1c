package com.elvorix.stats;

/** The effect one allocated point of a stat has on one attribute. */
public class StatModifierDef {
    /** Full attribute id, e.g. minecraft:generic.max_health or minecraft:generic.luck. */
    public String attribute;
    /** Added per allocated point. */
    public double perPoint;
    /** Operation name, e.g. ADDITION or MULTIPLY_TOTAL. */
    public String operation;

    /**
     * Used by Gson; fields absent from the JSON stay null or 0.0.
     */
    public StatModifierDef() {} // Gson
    public StatModifierDef(String attribute, double perPoint, String operation) {
        this.attribute = attribute;
        this.perPoint = perPoint;
        this.operation = operation;
    }
}
