/*
 * Builds a set of 54-slot chest screens that act as a per-player desktop, and turns clicks on them
 * into navigation, reward claims, setting toggles and purchases. Every screen is made through
 * window(), which tags the inventory with a Holder naming its Menu, draws the background and
 * bottom taskbar, and puts Back at slot 45 and Close at slot 53. openMain draws the desktop icons,
 * and each other open method fills one screen from player data, server statistics or the plugin
 * config. onClick recognises these screens by their Holder, cancels every click, and dispatches on
 * the Menu and the slot. The slot numbers an open method uses and the ones its branch in onClick
 * checks must therefore stay in step.
 */
package com.norravex.serveros;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.Statistic;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * IDP ServerOS graphical interface — a chest-GUI simulating a game OS desktop.
 */
public class Gui implements Listener {

    /**
     * Source of player data, config, missions, achievements and level math. Every screen reads
     * through it, and the click handlers write changes back through it and then call saveData.
     */
    private final ServerOSPlugin plugin;

    public Gui(ServerOSPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Tells which screen an inventory shows. onClick switches on it, and only MAIN gets no Back
     * button.
     */
    public enum Menu {
        MAIN, PROFILE, STATS, BANK, MISSIONS, ACHIEVEMENTS, PROGRESSION,
        DAILY, ANNOUNCE, SETTINGS, RANKS, NAV, SHOP
    }

    /**
     * Marks an inventory as one of these screens, so onClick can tell it apart from any other
     * container and knows which menu was clicked.
     */
    public static class Holder implements InventoryHolder {
        public final Menu menu;
        /**
         * Set by window() right after the inventory is created, because Bukkit needs the holder
         * before the inventory exists. getInventory returns null until then.
         */
        private Inventory inv;

        public Holder(Menu menu) {
            this.menu = menu;
        }

        @Override
        public Inventory getInventory() {
            return inv;
        }
    }

    /**
     * Builds a display item with a bold coloured name and grey lore lines. Italic is switched off
     * because the client shows custom names and lore in italics by default. With no lore arguments
     * the item's lore is left unset.
     */
    private ItemStack item(Material mat, String name, NamedTextColor color, String... lore) {
        ItemStack it = new ItemStack(mat);
        ItemMeta meta = it.getItemMeta();
        meta.displayName(Component.text(name, color, TextDecoration.BOLD)
                .decoration(TextDecoration.ITALIC, false));
        if (lore.length > 0) {
            List<Component> lines = new ArrayList<>();
            for (String l : lore) lines.add(Component.text(l, NamedTextColor.GRAY)
                    .decoration(TextDecoration.ITALIC, false));
            meta.lore(lines);
        }
        it.setItemMeta(meta);
        return it;
    }

    /**
     * Works like item() but makes a player head that shows the skin of target. The name is always
     * aqua, and lore is set only when at least one line is given.
     */
    private ItemStack head(Player target, String name, String... lore) {
        ItemStack it = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) it.getItemMeta();
        meta.setOwningPlayer(target);
        meta.displayName(Component.text(name, NamedTextColor.AQUA, TextDecoration.BOLD)
                .decoration(TextDecoration.ITALIC, false));
        List<Component> lines = new ArrayList<>();
        for (String l : lore) lines.add(Component.text(l, NamedTextColor.GRAY)
                .decoration(TextDecoration.ITALIC, false));
        if (!lines.isEmpty()) meta.lore(lines);
        it.setItemMeta(meta);
        return it;
    }

    /**
     * Creates a six-row screen of nine slots each, tagged with a new Holder. It fills every slot
     * with black panes and the last row (45 to 53) with grey taskbar panes. Slot 45 becomes Back
     * on every screen except MAIN, and slot 53 is always Close. onClick handles those two slots
     * before any menu-specific branch, so screens must not put their own clickable tiles there.
     */
    private Inventory window(Menu menu, String title) {
        Holder holder = new Holder(menu);
        Inventory inv = Bukkit.createInventory(holder, 54,
                Component.text(title, NamedTextColor.DARK_AQUA, TextDecoration.BOLD));
        holder.inv = inv;
        // A single-space name keeps the pane's tooltip blank.
        ItemStack filler = item(Material.BLACK_STAINED_GLASS_PANE, " ", NamedTextColor.BLACK);
        for (int i = 0; i < 54; i++) inv.setItem(i, filler);
        // bottom taskbar
        ItemStack bar = item(Material.GRAY_STAINED_GLASS_PANE, " ", NamedTextColor.GRAY);
        for (int i = 45; i < 54; i++) inv.setItem(i, bar);
        if (menu != Menu.MAIN) inv.setItem(45, item(Material.ARROW, "⬅ Back to desktop", NamedTextColor.YELLOW));
        inv.setItem(53, item(Material.BARRIER, "✖ Close", NamedTextColor.RED));
        return inv;
    }

    /**
     * Plays the button click only when the player's sounds setting is on. Every other sound in
     * this class checks d.sounds the same way.
     */
    private void click(Player p, ServerOSPlugin.PlayerData d) {
        if (d.sounds) p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 0.6f, 1.2f);
    }

    // ---------- desktop ----------

    public void openMain(Player p) {
        // Rolling the mission day and checking achievements first makes the counts below (missions
        // left, achievements unlocked) match the current day and include any achievement just
        // earned.
        ServerOSPlugin.PlayerData d = plugin.data(p);
        plugin.ensureMissionDay(p, d);
        plugin.checkAchievements(p, d);
        Inventory inv = window(Menu.MAIN, "🖥 IDP ServerOS");

        int lvl = plugin.level(d);
        inv.setItem(4, head(p, p.getName(),
                "Rank: " + plugin.rankOf(p),
                "OS Level " + lvl + " (" + plugin.title(lvl) + ")",
                "Coins: " + d.coins));

        // app icons
        inv.setItem(10, item(Material.PLAYER_HEAD, "👤 Profile", NamedTextColor.AQUA,
                "Who you are on this server"));
        inv.setItem(11, item(Material.PAPER, "📊 Statistics", NamedTextColor.AQUA,
                "Your lifetime numbers"));
        inv.setItem(12, item(Material.GOLD_INGOT, "🏦 Bank", NamedTextColor.GOLD,
                "Balance: " + d.coins + " coins", "Pay friends with /os pay"));
        // Counts today's missions whose id is not in missionsClaimed, finished or not, so a
        // finished but unclaimed mission still counts as left.
        long missionsLeft = plugin.todaysMissions().stream()
                .filter(m -> !d.missionsClaimed.contains(m.id())).count();
        inv.setItem(13, item(Material.WRITABLE_BOOK, "🎯 Daily Missions", NamedTextColor.GREEN,
                missionsLeft + " mission(s) left today", "Earn coins + XP"));
        inv.setItem(14, item(Material.NETHER_STAR, "🏆 Achievements", NamedTextColor.GOLD,
                d.achievements.size() + " / " + ServerOSPlugin.ACHIEVEMENTS.size() + " unlocked"));
        inv.setItem(15, item(Material.EXPERIENCE_BOTTLE, "⭐ Progression", NamedTextColor.LIGHT_PURPLE,
                "Level " + lvl + " — " + plugin.title(lvl), d.xp + " total XP"));
        // The reward tile depends on dailyAvailable: a chest showing the coins and the streak it
        // would reach, or an ender chest showing the current streak. In both cases slot 16 opens
        // the DAILY screen.
        if (plugin.dailyAvailable(d)) {
            inv.setItem(16, item(Material.CHEST, "🎁 Daily Reward", NamedTextColor.GREEN,
                    "Ready to claim: " + plugin.dailyRewardCoins(d) + " coins",
                    "Streak: " + plugin.nextStreak(d) + " day(s)"));
        } else {
            inv.setItem(16, item(Material.ENDER_CHEST, "🎁 Daily Reward", NamedTextColor.GRAY,
                    "Claimed today ✔", "Streak: " + d.streak + " day(s)",
                    "Come back tomorrow"));
        }
        inv.setItem(20, item(Material.BELL, "📢 Announcements", NamedTextColor.YELLOW,
                "Server news"));
        inv.setItem(21, item(Material.COMPARATOR, "⚙ Settings", NamedTextColor.WHITE,
                "Your personal toggles"));
        inv.setItem(22, item(Material.DIAMOND, "👑 Ranks", NamedTextColor.AQUA,
                "Your rank: " + plugin.rankOf(p)));
        inv.setItem(23, item(Material.COMPASS, "🧭 Navigation", NamedTextColor.GREEN,
                "Jump to server menus"));
        inv.setItem(24, item(Material.EMERALD, "🛒 Coin Shop", NamedTextColor.GREEN,
                "Spend your coins", "Balance: " + d.coins + " coins"));

        // taskbar
        inv.setItem(45, head(p, p.getName(), "Level " + lvl + " • " + d.coins + " coins"));
        // The clock tile uses the server's default time zone and locale. Its value is fixed when
        // the desktop opens and does not tick while the screen stays open.
        String time = new SimpleDateFormat("HH:mm").format(new Date());
        String date = new SimpleDateFormat("EEE d MMM yyyy").format(new Date());
        inv.setItem(49, item(Material.CLOCK, time, NamedTextColor.WHITE, date,
                Bukkit.getOnlinePlayers().size() + " player(s) online"));

        // On the desktop, slot 45 holds the player head instead of Back, and onClick gives it no
        // action on MAIN.
        p.openInventory(inv);
        // The opening chime plays only for the desktop; sub-screens open silently apart from the
        // click sound.
        if (d.sounds) p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.7f, 1.5f);
    }

    // ---------- profile ----------

    private void openProfile(Player p) {
        ServerOSPlugin.PlayerData d = plugin.data(p);
        Inventory inv = window(Menu.PROFILE, "👤 Profile");
        int lvl = plugin.level(d);
        // firstJoin is treated as epoch milliseconds; zero or a negative value shows Unknown.
        String joined = d.firstJoin > 0
                ? new SimpleDateFormat("d MMM yyyy").format(new Date(d.firstJoin)) : "Unknown";
        inv.setItem(13, head(p, p.getName(),
                "Rank: " + plugin.rankOf(p),
                "OS Level: " + lvl + " (" + plugin.title(lvl) + ")",
                "Coins: " + d.coins,
                "First joined: " + joined,
                "Daily streak: " + d.streak + " day(s)",
                "Achievements: " + d.achievements.size() + " / " + ServerOSPlugin.ACHIEVEMENTS.size(),
                "Missions completed: " + d.missionsTotal));
        inv.setItem(22, item(Material.CLOCK, "Playtime", NamedTextColor.AQUA,
                formatPlaytime(p)));
        // This is the only clickable tile on the profile screen; onClick's PROFILE branch opens
        // Progression from slot 31.
        inv.setItem(31, item(Material.EXPERIENCE_BOTTLE, "Progression", NamedTextColor.LIGHT_PURPLE,
                "Level " + lvl + " — " + plugin.title(lvl), "Click to open"));
        p.openInventory(inv);
    }

    private String formatPlaytime(Player p) {
        // PLAY_ONE_MINUTE counts game ticks, so dividing by 20 gives seconds and by 60 gives
        // minutes. For example, 90000 ticks is 4500 s, or 75 min, shown as "1h 15m played".
        // Integer division drops the leftover seconds.
        long minutes = p.getStatistic(Statistic.PLAY_ONE_MINUTE) / 20 / 60;
        return (minutes / 60) + "h " + (minutes % 60) + "m played";
    }

    // ---------- statistics ----------

    private void openStats(Player p) {
        ServerOSPlugin.PlayerData d = plugin.data(p);
        Inventory inv = window(Menu.STATS, "📊 Statistics");
        // Playtime, kills, deaths, distance and jumps come from the server's own statistics, while
        // mined and placed blocks, coins and XP come from the plugin's player data.
        inv.setItem(10, item(Material.CLOCK, "Playtime", NamedTextColor.AQUA, formatPlaytime(p)));
        inv.setItem(11, item(Material.IRON_SWORD, "Mob kills", NamedTextColor.RED,
                String.valueOf(p.getStatistic(Statistic.MOB_KILLS))));
        inv.setItem(12, item(Material.DIAMOND_SWORD, "Player kills", NamedTextColor.RED,
                String.valueOf(p.getStatistic(Statistic.PLAYER_KILLS))));
        inv.setItem(13, item(Material.SKELETON_SKULL, "Deaths", NamedTextColor.GRAY,
                String.valueOf(p.getStatistic(Statistic.DEATHS))));
        // WALK_ONE_CM is counted in centimetres and a block is one metre, so 12345 cm shows as 123
        // blocks.
        inv.setItem(14, item(Material.LEATHER_BOOTS, "Distance walked", NamedTextColor.GREEN,
                (p.getStatistic(Statistic.WALK_ONE_CM) / 100) + " blocks"));
        inv.setItem(15, item(Material.SLIME_BLOCK, "Jumps", NamedTextColor.GREEN,
                String.valueOf(p.getStatistic(Statistic.JUMP))));
        inv.setItem(16, item(Material.IRON_PICKAXE, "Blocks mined (IDP ServerOS)", NamedTextColor.YELLOW,
                String.valueOf(d.totalMined)));
        inv.setItem(20, item(Material.BRICKS, "Blocks placed (IDP ServerOS)", NamedTextColor.YELLOW,
                String.valueOf(d.totalPlaced)));
        inv.setItem(21, item(Material.GOLD_INGOT, "Coins", NamedTextColor.GOLD,
                String.valueOf(d.coins)));
        inv.setItem(22, item(Material.EXPERIENCE_BOTTLE, "OS XP", NamedTextColor.LIGHT_PURPLE,
                d.xp + " XP — Level " + plugin.level(d)));
        p.openInventory(inv);
    }

    // ---------- bank ----------

    private void openBank(Player p) {
        ServerOSPlugin.PlayerData d = plugin.data(p);
        Inventory inv = window(Menu.BANK, "🏦 Bank");
        // Everything here is display only except slots 31 and 40, which onClick's BANK branch
        // sends to the daily reward and shop screens.
        inv.setItem(13, item(Material.GOLD_BLOCK, "Balance: " + d.coins + " coins",
                NamedTextColor.GOLD, "Earn coins from missions,", "daily rewards and achievements"));
        inv.setItem(22, item(Material.PAPER, "Pay a friend", NamedTextColor.AQUA,
                "/os pay <player> <amount>", "Instant, no fees"));
        inv.setItem(31, item(Material.CHEST, "Daily reward", NamedTextColor.GREEN,
                plugin.dailyAvailable(d) ? "Ready: " + plugin.dailyRewardCoins(d) + " coins — click to open"
                        : "Claimed today ✔"));
        inv.setItem(40, item(Material.EMERALD, "🛒 Coin Shop", NamedTextColor.GREEN,
                "Spend coins on items", "Click to open"));
        p.openInventory(inv);
    }

    // ---------- missions ----------

    private void openMissions(Player p) {
        ServerOSPlugin.PlayerData d = plugin.data(p);
        plugin.ensureMissionDay(p, d);
        Inventory inv = window(Menu.MISSIONS, "🎯 Daily Missions");
        // Mission tiles sit at 11, 13 and 15, and the MISSIONS branch of onClick uses the same
        // array, so both must change together. Only the first three of today's missions are shown.
        int[] slots = {11, 13, 15};
        List<ServerOSPlugin.Mission> todays = plugin.todaysMissions();
        for (int i = 0; i < todays.size() && i < slots.length; i++) {
            ServerOSPlugin.Mission m = todays.get(i);
            // Progress is capped at the target for display, so 7 done of 5 shows as 5 / 5.
            int cur = Math.min(plugin.progress(p, d, m), m.target());
            boolean claimed = d.missionsClaimed.contains(m.id());
            boolean done = cur >= m.target();
            // Claimed wins over complete, and complete wins over in progress. The name colour
            // follows the same order: grey, green, yellow.
            String status = claimed ? "✔ Claimed" : done ? "✔ Complete — click to claim!" : "In progress";
            inv.setItem(slots[i], item(m.icon(), m.name(),
                    claimed ? NamedTextColor.GRAY : done ? NamedTextColor.GREEN : NamedTextColor.YELLOW,
                    "Progress: " + cur + " / " + m.target(),
                    "Reward: " + m.coins() + " coins + " + m.xp() + " XP",
                    status));
        }
        inv.setItem(31, item(Material.CLOCK, "New missions tomorrow", NamedTextColor.AQUA,
                "3 fresh missions every day", "Completed in total: " + d.missionsTotal));
        p.openInventory(inv);
    }

    // ---------- achievements ----------

    private void openAchievements(Player p) {
        ServerOSPlugin.PlayerData d = plugin.data(p);
        // Checking first makes an achievement earned since the last check show as unlocked.
        plugin.checkAchievements(p, d);
        Inventory inv = window(Menu.ACHIEVEMENTS, "🏆 Achievements");
        // Grid walk also used by announcements, navigation and the shop. It starts at 10, and when
        // the next slot would land in the right-hand column (slot % 9 == 8) it jumps two to the
        // second column of the next row, e.g. 16 then 19. This fills columns 1 to 7 of rows 1 to
        // 4, at most 28 tiles. After slot 43 the next value is 46 and the loop stops.
        int slot = 10;
        for (ServerOSPlugin.Achievement a : ServerOSPlugin.ACHIEVEMENTS) {
            boolean has = d.achievements.contains(a.id());
            inv.setItem(slot, item(has ? a.icon() : Material.GRAY_DYE,
                    (has ? "✔ " : "🔒 ") + a.name(),
                    has ? NamedTextColor.GOLD : NamedTextColor.GRAY,
                    a.desc(),
                    has ? "Unlocked (+100 coins)" : "Locked — reward 100 coins"));
            slot++;
            if (slot % 9 == 8) slot += 2;
            if (slot > 43) break;
        }
        p.openInventory(inv);
    }

    // ---------- progression ----------

    private void openProgression(Player p) {
        ServerOSPlugin.PlayerData d = plugin.data(p);
        Inventory inv = window(Menu.PROGRESSION, "⭐ Progression");
        int lvl = plugin.level(d);
        // Taking xpForLevel as the XP at which a level starts, into is the XP earned inside the
        // current level and span is what the whole level needs.
        long cur = plugin.xpForLevel(lvl);
        long next = plugin.xpForLevel(lvl + 1);
        long into = d.xp - cur, span = next - cur;
        // The bar has nine panes: filled = round(9 * into / span). Level 2 runs from 100 to 400 XP,
        // so at 250 XP into is 150 and span 300, and 9*150/300 = 4.5 rounds to 5 lime panes. A
        // span of zero or less shows a full bar instead of dividing.
        int filled = span > 0 ? (int) Math.round(9.0 * into / span) : 9;

        inv.setItem(13, item(Material.EXPERIENCE_BOTTLE,
                "Level " + lvl + " — " + plugin.title(lvl), NamedTextColor.LIGHT_PURPLE,
                "Total XP: " + d.xp,
                into + " / " + span + " XP to Level " + (lvl + 1)));

        // XP progress bar
        for (int i = 0; i < 9; i++) {
            // The bar covers the whole fourth row, slots 27 to 35, drawn over the black filler.
            inv.setItem(27 + i, item(i < filled ? Material.LIME_STAINED_GLASS_PANE
                            : Material.GRAY_STAINED_GLASS_PANE,
                    i < filled ? "▰" : "▱", i < filled ? NamedTextColor.GREEN : NamedTextColor.GRAY));
        }

        // The XP range and the title chain are fixed text; only the daily XP figure comes from
        // config, with 50 as the default.
        inv.setItem(40, item(Material.WRITABLE_BOOK, "How to earn XP", NamedTextColor.AQUA,
                "Daily missions: 30–80 XP each",
                "Daily reward: " + plugin.getConfig().getInt("daily-reward.xp", 50) + " XP",
                "Titles: Newcomer → Explorer → Adventurer",
                "→ Warrior → Champion → Legend → Mythic"));
        p.openInventory(inv);
    }

    // ---------- daily reward ----------

    private void openDaily(Player p) {
        ServerOSPlugin.PlayerData d = plugin.data(p);
        Inventory inv = window(Menu.DAILY, "🎁 Daily Reward");
        // Only the chest shown while dailyAvailable is true can be claimed. onClick checks
        // dailyAvailable again before claimDaily, so clicking a stale screen after claiming does
        // nothing.
        if (plugin.dailyAvailable(d)) {
            inv.setItem(13, item(Material.CHEST, "Claim " + plugin.dailyRewardCoins(d) + " coins",
                    NamedTextColor.GREEN, "Streak day " + plugin.nextStreak(d),
                    "+" + plugin.getConfig().getInt("daily-reward.xp", 50) + " XP",
                    "Click to claim!"));
        } else {
            // Tomorrow's preview is base + bonus × min(streak, cap), all from config. With the
            // defaults 100, 25 and 14 and a 3-day streak, that is 100 + 25×3 = 175 coins. Any
            // streak past 14 stays at 100 + 350 = 450.
            inv.setItem(13, item(Material.ENDER_CHEST, "Claimed today ✔", NamedTextColor.GRAY,
                    "Streak: " + d.streak + " day(s)",
                    "Tomorrow: " + (plugin.getConfig().getInt("daily-reward.base-coins", 100)
                            + plugin.getConfig().getInt("daily-reward.streak-bonus", 25)
                            * Math.min(d.streak, plugin.getConfig().getInt("daily-reward.max-streak-bonus-days", 14)))
                            + " coins", "Don't break the streak!"));
        }
        p.openInventory(inv);
    }

    // ---------- announcements ----------

    private void openAnnounce(Player p) {
        Inventory inv = window(Menu.ANNOUNCE, "📢 Announcements");
        // Each announcement gets its own paper tile, with its text word-wrapped into lore lines.
        List<String> lines = plugin.announcements();
        int slot = 10;
        for (String l : lines) {
            // Here the bound is checked before placing a tile rather than after, but the walk
            // still ends after slot 43.
            if (slot > 43) break;
            inv.setItem(slot, item(Material.PAPER, "Announcement", NamedTextColor.YELLOW, wrap(l)));
            slot++;
            if (slot % 9 == 8) slot += 2;
        }
        // An empty list leaves the grid blank and puts a single placeholder in the centre slot.
        if (lines.isEmpty()) inv.setItem(13, item(Material.PAPER, "No announcements", NamedTextColor.GRAY));
        p.openInventory(inv);
    }

    /**
     * Greedy word wrap at about 38 characters. Before a word is appended, a non-blank current line
     * is flushed if it (including its trailing space) plus the word is longer than 38. A word
     * longer than 38 is never split. Splitting on single spaces means runs of spaces give empty
     * words that still add a space.
     */
    private String[] wrap(String s) {
        List<String> out = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String w : s.split(" ")) {
            if (!line.toString().isBlank() && line.length() + w.length() > 38) {
                out.add(line.toString().trim());
                line = new StringBuilder();
            }
            line.append(w).append(' ');
        }
        // Skips a trailing blank line, so text made only of spaces gives no lore lines.
        if (!line.toString().isBlank()) out.add(line.toString().trim());
        return out.toArray(new String[0]);
    }

    // ---------- settings ----------

    private void openSettings(Player p) {
        ServerOSPlugin.PlayerData d = plugin.data(p);
        Inventory inv = window(Menu.SETTINGS, "⚙ Settings");
        // Toggle tiles at 11, 13 and 15 match the SETTINGS branch of onClick. The label and colour
        // show the current state, and the screen is redrawn after each toggle.
        inv.setItem(11, item(Material.NOTE_BLOCK, "GUI sounds: " + onOff(d.sounds),
                d.sounds ? NamedTextColor.GREEN : NamedTextColor.GRAY, "Click to toggle"));
        inv.setItem(13, item(Material.OAK_DOOR, "Open IDP ServerOS on join: " + onOff(d.autoOpen),
                d.autoOpen ? NamedTextColor.GREEN : NamedTextColor.GRAY, "Click to toggle"));
        inv.setItem(15, item(Material.BELL, "Daily reward reminders: " + onOff(d.notify),
                d.notify ? NamedTextColor.GREEN : NamedTextColor.GRAY, "Click to toggle"));
        p.openInventory(inv);
    }

    private String onOff(boolean b) {
        return b ? "ON ✔" : "OFF ✖";
    }

    // ---------- ranks ----------

    private void openRanks(Player p) {
        Inventory inv = window(Menu.RANKS, "👑 Ranks");
        // The rankOf result is compared case-insensitively with each configured rank name to mark
        // the player's own rank.
        String mine = plugin.rankOf(p);
        int slot = 11;
        // Ranks go in every second slot from 11 (11, 13, … 25), so at most eight are shown. A
        // missing name or perk key shows as the text null through String.valueOf.
        for (Map<?, ?> r : plugin.getConfig().getMapList("ranks")) {
            String name = String.valueOf(r.get("name"));
            String perk = String.valueOf(r.get("perk"));
            boolean has = name.equalsIgnoreCase(mine);
            inv.setItem(slot, item(has ? Material.DIAMOND : Material.IRON_INGOT,
                    (has ? "✔ " : "") + name, has ? NamedTextColor.AQUA : NamedTextColor.GRAY,
                    perk, has ? "Your current rank" : ""));
            slot += 2;
            if (slot > 25) break;
        }
        p.openInventory(inv);
    }

    // ---------- navigation ----------

    private void openNav(Player p) {
        Inventory inv = window(Menu.NAV, "🧭 Navigation");
        int slot = 10;
        for (Map<?, ?> n : plugin.getConfig().getMapList("navigation")) {
            // A missing or unknown material name falls back to a compass, so every entry keeps a
            // tile. This matters because the NAV click branch counts one slot per configured
            // entry.
            Material mat = Material.matchMaterial(String.valueOf(n.get("material")));
            if (mat == null) mat = Material.COMPASS;
            // The slash is added only for display; the click handler runs the command without it.
            inv.setItem(slot, item(mat, String.valueOf(n.get("name")), NamedTextColor.GREEN,
                    String.valueOf(n.get("lore")), "/" + n.get("command")));
            slot++;
            if (slot % 9 == 8) slot += 2;
            if (slot > 43) break;
        }
        p.openInventory(inv);
    }

    // ---------- shop ----------

    private void openShop(Player p) {
        ServerOSPlugin.PlayerData d = plugin.data(p);
        Inventory inv = window(Menu.SHOP, "🛒 Coin Shop — " + d.coins + " coins");
        int slot = 10;
        for (Map<?, ?> e : plugin.getConfig().getMapList("shop")) {
            Material mat = Material.matchMaterial(String.valueOf(e.get("material")));
            // Entries with an unknown material are skipped without using a slot. onClick's SHOP
            // branch skips them the same way, so slot positions line up.
            if (mat == null) continue;
            // An amount that is not a number defaults to 1, and a price that is not a number
            // defaults to 0.
            int amount = e.get("amount") instanceof Number n ? n.intValue() : 1;
            long price = e.get("price") instanceof Number n ? n.longValue() : 0;
            // Affordability reflects the balance when the screen was drawn; the click handler
            // checks it again.
            boolean afford = d.coins >= price;
            ItemStack it = item(mat, String.valueOf(e.get("name")),
                    afford ? NamedTextColor.GREEN : NamedTextColor.GRAY,
                    "Price: " + price + " coins",
                    afford ? "Click to buy" : "Not enough coins");
            // The stack size shown is clamped to the range 1 to 64.
            it.setAmount(Math.max(1, Math.min(64, amount)));
            inv.setItem(slot, it);
            slot++;
            if (slot % 9 == 8) slot += 2;
            if (slot > 43) break;
        }
        p.openInventory(inv);
    }

    // ---------- click handling ----------

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        // Only inventories created by window() carry a Holder; clicks in any other inventory are
        // left alone.
        if (!(e.getInventory().getHolder() instanceof Holder holder)) return;
        // The click is cancelled before any other check, so no item can be moved while one of
        // these screens is open, including from the player's own inventory.
        e.setCancelled(true);
        if (!(e.getWhoClicked() instanceof Player p)) return;
        // Clicks in the lower player inventory or outside the window (null clicked inventory) stay
        // cancelled but do nothing else.
        if (e.getClickedInventory() == null || e.getClickedInventory() != e.getInventory()) return;
        // getSlot is the index within the clicked inventory, which from here on is always the top
        // 54-slot window.
        int slot = e.getSlot();
        ServerOSPlugin.PlayerData d = plugin.data(p);

        // Close and Back are handled before the menu branches, which is why window() reserves
        // slots 45 and 53 on every screen.
        if (slot == 53) { p.closeInventory(); return; }
        if (slot == 45 && holder.menu != Menu.MAIN) {
            click(p, d);
            openMain(p);
            return;
        }

        switch (holder.menu) {
            // Any click on the desktop plays the sound, even on filler. The slot map mirrors the
            // icon positions in openMain.
            case MAIN -> {
                click(p, d);
                switch (slot) {
                    case 10 -> openProfile(p);
                    case 11 -> openStats(p);
                    case 12 -> openBank(p);
                    case 13 -> openMissions(p);
                    case 14 -> openAchievements(p);
                    case 15 -> openProgression(p);
                    case 16 -> openDaily(p);
                    case 20 -> openAnnounce(p);
                    case 21 -> openSettings(p);
                    case 22 -> openRanks(p);
                    case 23 -> openNav(p);
                    case 24 -> openShop(p);
                    default -> { }
                }
            }
            case PROFILE -> {
                if (slot == 31) { click(p, d); openProgression(p); }
            }
            case BANK -> {
                if (slot == 31) { click(p, d); openDaily(p); }
                if (slot == 40) { click(p, d); openShop(p); }
            }
            // Progress is computed again here rather than read from the displayed lore, so a tile
            // shown as complete on an old screen still needs the goal to be met now. Clicks on
            // unfinished or already claimed missions do nothing.
            case MISSIONS -> {
                int[] slots = {11, 13, 15};
                List<ServerOSPlugin.Mission> todays = plugin.todaysMissions();
                for (int i = 0; i < todays.size() && i < slots.length; i++) {
                    if (slot != slots[i]) continue;
                    ServerOSPlugin.Mission m = todays.get(i);
                    if (d.missionsClaimed.contains(m.id())) return;
                    if (plugin.progress(p, d, m) >= m.target()) {
                        // The id is marked as claimed before anything is paid, so later clicks
                        // cannot pay out again. Coins are added before addXp and
                        // checkAchievements, so achievements are checked after both have changed.
                        // saveData writes everything before the screen is redrawn.
                        d.missionsClaimed.add(m.id());
                        d.missionsTotal++;
                        d.coins += m.coins();
                        p.sendMessage(Component.text("🎯 Mission complete: " + m.name()
                                + " (+" + m.coins() + " coins, +" + m.xp() + " XP)", NamedTextColor.GREEN));
                        if (d.sounds) p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.8f, 1.4f);
                        plugin.addXp(p, d, m.xp());
                        plugin.checkAchievements(p, d);
                        plugin.saveData();
                        openMissions(p);
                    }
                }
            }
            case DAILY -> {
                // dailyAvailable is checked again at click time, so a screen drawn before claiming
                // cannot claim a second time.
                if (slot == 13 && plugin.dailyAvailable(d)) {
                    plugin.claimDaily(p, d);
                    if (d.sounds) p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.8f, 1.2f);
                    openDaily(p);
                }
            }
            case SETTINGS -> {
                // Each tile flips one boolean; any other slot sets changed to false, so nothing is
                // saved or redrawn. The new sounds value already applies to the click sound played
                // right after: turning sounds on plays it, and turning them off does not.
                boolean changed = true;
                switch (slot) {
                    case 11 -> d.sounds = !d.sounds;
                    case 13 -> d.autoOpen = !d.autoOpen;
                    case 15 -> d.notify = !d.notify;
                    default -> changed = false;
                }
                if (changed) {
                    click(p, d);
                    plugin.saveData();
                    openSettings(p);
                }
            }
            case NAV -> {
                // Walks the configured list with the same grid stepping as openNav to find the
                // entry that owns the clicked slot.
                int s = 10;
                for (Map<?, ?> n : plugin.getConfig().getMapList("navigation")) {
                    if (slot == s) {
                        String cmd = String.valueOf(n.get("command"));
                        // The window is closed first, and then the command runs as the player,
                        // without a leading slash.
                        p.closeInventory();
                        p.performCommand(cmd);
                        return;
                    }
                    s++;
                    if (s % 9 == 8) s += 2;
                    if (s > 43) break;
                }
            }
            case SHOP -> {
                int s = 10;
                for (Map<?, ?> en : plugin.getConfig().getMapList("shop")) {
                    // Skips entries exactly as openShop does, so the counter s reaches the same
                    // slot for the same entry.
                    if (Material.matchMaterial(String.valueOf(en.get("material"))) == null) continue;
                    if (slot == s) {
                        int amount = en.get("amount") instanceof Number n ? n.intValue() : 1;
                        long price = en.get("price") instanceof Number n ? n.longValue() : 0;
                        // The balance is checked again here, because the green or grey state on
                        // screen reflects the balance when it was drawn.
                        if (d.coins < price) {
                            p.sendMessage(Component.text("🛒 Not enough coins — " + en.get("name")
                                    + " costs " + price + ", you have " + d.coins + ".", NamedTextColor.RED));
                            if (d.sounds) p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_NO, 0.8f, 1.0f);
                            return;
                        }
                        // Coins are taken before the items are given. The stack given uses max(1,
                        // amount) rather than the display clamp, and anything addItem could not
                        // fit comes back in its result map and is dropped at the player's feet.
                        d.coins -= price;
                        ItemStack give = new ItemStack(Material.matchMaterial(String.valueOf(en.get("material"))),
                                Math.max(1, amount));
                        p.getInventory().addItem(give).values()
                                .forEach(rest -> p.getWorld().dropItemNaturally(p.getLocation(), rest));
                        p.sendMessage(Component.text("🛒 Bought " + en.get("name")
                                + " for " + price + " coins. Balance: " + d.coins, NamedTextColor.GREEN));
                        if (d.sounds) p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.8f, 1.3f);
                        // Saves first, then reopens the shop so the title balance and the
                        // affordability colours refresh.
                        plugin.saveData();
                        openShop(p);
                        return;
                    }
                    s++;
                    if (s % 9 == 8) s += 2;
                    if (s > 43) break;
                }
            }
            // STATS, ACHIEVEMENTS, PROGRESSION, ANNOUNCE and RANKS have no clickable tiles apart
            // from Back and Close.
            default -> { }
        }
    }
}
