/* Stand-in for the server API's World: items dropped in it are printed. */
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public class World {
    public void dropItemNaturally(Location location, ItemStack item) {
        Bukkit.getServer().print("world", "dropped " + item + " at " + location);
    }
}
