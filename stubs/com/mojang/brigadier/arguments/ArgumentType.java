// Stand-in for Mojang's brigadier (not served here): a small working replacement.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Turns one typed word into an argument value, or refuses it. */
public interface ArgumentType<T> {
    T parse(String word) throws CommandSyntaxException;
}
