/* Stand-in for the server API's ItemStack: a material, an amount and an optional name and lore. */
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack {
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public ItemMeta getItemMeta() {
        if (meta == null) meta = type == Material.PLAYER_HEAD ? new SkullMeta() : new ItemMeta();
        return meta;
    }

    public void setItemMeta(ItemMeta meta) {
        this.meta = meta;
    }

    /** What a player sees of the item: material, amount, then name and lore lines. */
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder(type + " x" + amount);
        if (meta == null) return s.toString();
        if (meta.displayName() != null) s.append(" | ").append(Server.plain(meta.displayName()));
        for (Component line : meta.lore()) s.append(" | ").append(Server.plain(line));
        return s.toString();
    }
}
