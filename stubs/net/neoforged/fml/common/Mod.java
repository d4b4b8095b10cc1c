// Stand-in for the host (NeoForge), not the real class: marks a mod's entry class, which the loader constructs with the mod bus.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.neoforged.api.distmarker.Dist;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    String value();

    /** The sides it is loaded on; empty means both. */
    Dist[] dist() default {};
}
