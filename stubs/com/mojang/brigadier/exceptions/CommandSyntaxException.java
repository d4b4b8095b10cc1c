// Stand-in for Mojang's brigadier (not served here): a small working replacement.
package com.mojang.brigadier.exceptions;

/** A typed line that cannot run: unknown command, bad argument, or a source that cannot run it. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
