/*
 * Stand-in for the server API's Player: an online player of the stand-in Server. What the player
 * would see (messages, sounds, screens) is printed under their name.
 */
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.Statistic;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class Player extends LivingEntity implements CommandSender, InventoryHolder {
    private final String name;
    private final boolean op;
    private final Set<String> permissions;
    private final Map<Statistic, Integer> statistics = new EnumMap<>(Statistic.class);
    private final Inventory inventory = new Inventory(this, 36, Component.text("Inventory"));
    private Inventory open;

    public Player(String name, boolean op, Set<String> permissions) {
        this.name = name;
        this.op = op;
        this.permissions = permissions;
    }

    /** Derived from the name, so a name keeps its UUID across runs. */
    public UUID getUniqueId() {
        // Matches offline-mode servers; in online mode the server API gives the account's own
        // UUID.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return name;
    }

    public boolean isOp() {
        return op;
    }

    public boolean isOnline() {
        return Bukkit.getPlayerExact(name) == this;
    }

    /** Operators hold every permission. */
    @Override
    public boolean hasPermission(String permission) {
        return op || permissions.contains(permission);
    }

    public int getStatistic(Statistic statistic) {
        return statistics.getOrDefault(statistic, 0);
    }

    public void setStatistic(Statistic statistic, int value) {
        statistics.put(statistic, value);
    }

    @Override
    public void sendMessage(String message) {
        see(message);
    }

    /**
     * Location, volume and pitch are ignored, unlike in the server API.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        see("sound " + sound);
    }

    public Location getLocation() {
        // A fixed spot, unlike the server API, which gives the player's real position.
        return new Location(0, 64, 0);
    }

    public World getWorld() {
        return Bukkit.getServer().getWorld();
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /** The screen in front of the player, or null. */
    public Inventory getOpenInventory() {
        // The server API gives a view, never null, when no screen is open.
        return open;
    }

    public void openInventory(Inventory inv) {
        open = inv;
        see("screen " + Server.plain(inv.getTitle()));
        for (int slot = 0; slot < inv.getSize(); slot++) {
            ItemStack it = inv.getItem(slot);
            // Blank panes are only background.
            if (it == null || it.getType().name().endsWith("_PANE")
                    && Server.plain(it.getItemMeta().displayName()).isBlank()) continue;
            see("  " + slot + ": " + it);
        }
    }

    public void closeInventory() {
        if (open == null) return;
        open = null;
        see("screen closed");
    }

    public void performCommand(String command) {
        Bukkit.getServer().dispatch(this, command);
    }

    private void see(String text) {
        Bukkit.getServer().print(name, text);
    }
}
