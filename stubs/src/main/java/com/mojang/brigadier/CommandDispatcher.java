// Stand-in for Mojang's brigadier: the command tree, walked word by word when a typed command runs.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final ArgumentBuilder<S> root = new ArgumentBuilder<>("", null);

    public void register(ArgumentBuilder<S> command) {
        root.then(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S> node = root;
        // Here words are split on whitespace, and the first argument child whose type accepts a
        // word is kept, with no backtracking. Brigadier instead reads with a string reader and
        // keeps the best of all matching branches.
        for (String word : input.trim().split("\\s+")) {
            ArgumentBuilder<S> next = null;
            CommandSyntaxException badArgument = null;
            for (ArgumentBuilder<S> child : node.getChildren()) {
                if (!child.getRequirement().test(source)) continue;
                if (child.getType() == null) {
                    if (child.getName().equals(word)) { next = child; break; }
                } else if (next == null) {
                    try {
                        arguments.put(child.getName(), child.getType().parse(word));
                        next = child;
                    } catch (CommandSyntaxException e) {
                        badArgument = e;
                    }
                }
            }
            if (next == null) {
                throw badArgument != null ? badArgument
                        : new CommandSyntaxException("Unknown or incomplete command at '" + word + "'");
            }
            node = next;
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
