/* Stand-in for the server API's Material: only the constants the plug-in names. */
package org.bukkit;

import java.util.Locale;

public enum Material {
    ANDESITE, ARROW, BARRIER, BELL, BLACK_STAINED_GLASS_PANE, BOOK, BRICKS, CHEST, CLOCK,
    COBBLED_DEEPSLATE, COBBLESTONE, COMPARATOR, COMPASS, COOKED_BEEF, CRAFTING_TABLE, DEEPSLATE,
    DIAMOND, DIAMOND_SWORD, DIORITE, EMERALD, ENCHANTING_TABLE, ENDER_CHEST, EXPERIENCE_BOTTLE,
    FISHING_ROD, GOLD_BLOCK, GOLD_INGOT, GRANITE, GRAY_DYE, GRAY_STAINED_GLASS_PANE, IRON_INGOT,
    IRON_PICKAXE, IRON_SWORD, LEATHER_BOOTS, LIME_STAINED_GLASS_PANE, NETHERITE_PICKAXE,
    NETHERITE_SWORD, NETHER_STAR, NOTE_BLOCK, OAK_DOOR, PAPER, PLAYER_HEAD, SKELETON_SKULL,
    SLIME_BLOCK, STONE, TUFF, WRITABLE_BOOK;

    /** The material of that name in any case, or null when there is none. */
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }
}
