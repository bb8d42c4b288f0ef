/*
 * Runs the plug-in the way the stand-in server in stubs/ loads it (plugin.yml from the built
 * classes, a fresh data folder per test) and feeds it the console's lines.
 */
package com.norravex.serveros;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.io.TempDir;

abstract class ConsoleTest {
    @TempDir
    Path work;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    void start() throws Exception {
        server = new Server(new File("target/classes"), work.toFile(), new PrintStream(out, true, StandardCharsets.UTF_8));
    }

    /** Runs the lines and returns what was printed meanwhile. */
    String run(String... lines) {
        out.reset();
        for (String line : lines) server.handle(line);
        return out.toString(StandardCharsets.UTF_8);
    }

    Path file(String name) {
        return work.resolve("plugins/ServerOS/" + name);
    }

    void write(String name, String text) throws IOException {
        Files.createDirectories(file(name).getParent());
        Files.writeString(file(name), text);
    }

    /** A player's record for data.yml under "players:", as a user would write it. */
    static String player(String name, String... fields) {
        return "  " + uuid(name) + ":\n    " + String.join("\n    ", fields) + "\n";
    }

    ConfigurationSection saved(String name) {
        return YamlConfiguration.loadConfiguration(file("data.yml").toFile())
                .getConfigurationSection("players." + uuid(name));
    }

    static UUID uuid(String name) {
        return new Player(name, false, Set.of()).getUniqueId();
    }

    static void see(String output, String... expected) {
        for (String e : expected) assertTrue(output.contains(e), () -> "no \"" + e + "\" in:\n" + output);
    }

    static void notSee(String output, String unexpected) {
        assertFalse(output.contains(unexpected), () -> "\"" + unexpected + "\" in:\n" + output);
    }
}
