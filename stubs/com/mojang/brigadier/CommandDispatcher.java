// Stand-in for Brigadier's CommandDispatcher: registers literal commands and runs one for an input line.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> literals = new LinkedHashMap<>();

    public void register(LiteralArgumentBuilder<S> command) { literals.put(command.getLiteral(), command); }

    public int execute(String input, S source) {
        // Only a whole input line that exactly names a registered literal runs, with no arguments
        // or sub-commands, unlike Brigadier, which parses the input.
        LiteralArgumentBuilder<S> command = literals.get(input.strip());
        if (command == null || command.getCommand() == null) {
            throw new IllegalArgumentException("Unknown or incomplete command: " + input);
        }
        return command.getCommand().run(new CommandContext<>(source));
    }

    public Iterable<String> names() { return literals.keySet(); }
}
