/*
 * Stand-in for the game server, which cannot be had here: a console that loads one plug-in from
 * its jar, keeps the online players, and turns each input line into what the server would do (a
 * join, an event, a command, a click, ticks passing). It prints what players and the console see,
 * one line each, under the name of who sees it. It computes nothing the plug-in computes.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    /** Online players by name. */
    final Map<String, Player> players = new LinkedHashMap<>();
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final World world = new World();
    private final JavaPlugin plugin;
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print("console", message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };

    /** Loads the plug-in with its data folder in plugins/ under workFolder, and enables it. */
    public Server(File jar, File workFolder, PrintStream out) throws Exception {
        this.out = out;
        Bukkit.server = this;
        plugin = JavaPlugin.load(jar, new File(workFolder, "plugins"));
        // Only onEnable runs here, whereas the real server calls the plug-in's onLoad before
        // onEnable.
        plugin.onEnable();
    }

    /** Usage: Server PLUGIN_JAR, then one line at a time on standard input (see README). */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args[0]), new File("."),
                new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                if (!server.handle(line)) return;
            } catch (RuntimeException ex) {
                server.print("console", "Could not run \"" + line + "\": " + ex);
            }
        }
        server.handle("stop");
    }

    public static String plain(Component text) {
        return PlainTextComponentSerializer.plainText().serialize(text);
    }

    public void print(String who, String text) {
        out.println("[" + who + "] " + text);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public World getWorld() {
        return world;
    }

    /** Runs a command line (without its slash) for a player or the console. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        String label = words[0].toLowerCase();
        // Only the loaded plug-in's own commands are looked up here. Commands of the real server
        // or of other plug-ins, such as spawn, are reported as unknown.
        Command command = plugin.getCommand(label);
        if (command == null) sender.sendMessage("Unknown command: " + label);
        else plugin.onCommand(sender, command, label, Arrays.copyOfRange(words, 1, words.length));
    }

    /** Carries out one console line; false once the server has stopped. */
    public boolean handle(String line) {
        line = line.trim();
        String[] a = line.split("\\s+");
        if (a[0].isEmpty()) return true;
        if (a[0].startsWith("/")) {
            dispatch(console, line.substring(1));
            return true;
        }
        switch (a[0]) {
            case "join" -> join(a[1], List.of(a).subList(2, a.length));
            case "tick" -> scheduler.tick(Long.parseLong(a[1]));
            case "stop" -> {
                plugin.onDisable();
                return false;
            }
            default -> {
                boolean command = a.length > 1 && a[1].startsWith("/");
                String name = command ? a[0] : a[1];
                Player p = players.get(name);
                if (p == null) print("console", "No player online named " + name);
                else if (command) p.performCommand(line.substring(line.indexOf('/') + 1));
                else act(p, a);
            }
        }
        return true;
    }

    private void join(String name, List<String> options) {
        if (players.containsKey(name)) {
            print("console", name + " is already online");
            return;
        }
        int perm = options.indexOf("perm");
        Player p = new Player(name, options.contains("op"),
                perm < 0 ? Set.of() : Set.copyOf(options.subList(perm + 1, options.size())));
        players.put(name, p);
        print("broadcast", name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(p));
    }

    private void act(Player p, String[] a) {
        switch (a[0]) {
            case "quit" -> {
                pluginManager.callEvent(new PlayerQuitEvent(p));
                players.remove(p.getName());
                print("broadcast", p.getName() + " left the game");
            }
            case "click" -> click(p, Integer.parseInt(a[2]));
            case "break" -> pluginManager.callEvent(new BlockBreakEvent(new Block(Material.valueOf(a[2])), p));
            case "place" -> pluginManager.callEvent(new BlockPlaceEvent(p));
            case "kill" -> {
                LivingEntity victim = a[2].equals("mob") ? new LivingEntity() : players.get(a[2]);
                if (victim == null) {
                    print("console", "No player online named " + a[2]);
                    return;
                }
                victim.setKiller(p);
                pluginManager.callEvent(new EntityDeathEvent(victim));
            }
            case "craft" -> pluginManager.callEvent(new CraftItemEvent(p,
                    new Recipe(new ItemStack(Material.CRAFTING_TABLE, Integer.parseInt(a[2])))));
            case "fish" -> pluginManager.callEvent(new PlayerFishEvent(p, PlayerFishEvent.State.CAUGHT_FISH));
            case "eat" -> pluginManager.callEvent(new PlayerItemConsumeEvent(p));
            case "stat" -> p.setStatistic(Statistic.valueOf(a[2]), Integer.parseInt(a[3]));
            default -> print("console", "Unknown line: " + String.join(" ", a));
        }
    }

    /** A click that no listener cancels takes the item out of the screen, as a chest would. */
    private void click(Player p, int slot) {
        Inventory top = p.getOpenInventory();
        if (top == null) {
            print(p.getName(), "has no screen open");
            return;
        }
        Inventory clicked = slot >= 0 && slot < top.getSize() ? top : null;
        InventoryClickEvent event = new InventoryClickEvent(top, clicked, p, slot);
        pluginManager.callEvent(event);
        // In the game, a click that no listener cancels puts the item on the player's cursor; here
        // the item goes straight into the player's inventory.
        if (event.isCancelled() || clicked == null || top.getItem(slot) == null) return;
        p.getInventory().addItem(top.getItem(slot));
        top.setItem(slot, null);
    }
}
