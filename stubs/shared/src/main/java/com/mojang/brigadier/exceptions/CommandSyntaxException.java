// Stand-in for Mojang Brigadier com.mojang.brigadier.exceptions.CommandSyntaxException: a parse error in command input.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
