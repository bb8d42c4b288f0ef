/* Stand-in for the server API's Inventory: a player's inventory or a chest screen of slots. */
package org.bukkit.inventory;

import java.util.HashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;

public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final Component title;

    public Inventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public int getSize() {
        return items.length;
    }

    public Component getTitle() {
        return title;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }

    /**
     * Fills the slots in order, each empty one or one of the same material, 64 to a slot; returns
     * what did not fit, keyed by the index of the stack it came from.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            Material type = stacks[i].getType();
            int rest = stacks[i].getAmount();
            for (int slot = 0; slot < items.length && rest > 0; slot++) {
                if (items[slot] == null) items[slot] = new ItemStack(type, 0);
                if (items[slot].getType() != type) continue;
                int moved = Math.min(rest, 64 - items[slot].getAmount());
                items[slot].setAmount(items[slot].getAmount() + moved);
                rest -= moved;
            }
            int added = stacks[i].getAmount() - rest;
            if (added > 0 && holder instanceof Player p) {
                Bukkit.getServer().print(p.getName(), "received " + new ItemStack(type, added));
            }
            if (rest > 0) left.put(i, new ItemStack(type, rest));
        }
        return left;
    }
}
