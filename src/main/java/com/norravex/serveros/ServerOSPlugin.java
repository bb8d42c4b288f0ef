/*
 * Tracks each player's coins, XP levels, daily reward streak, three rotating daily missions and
 * one-time achievements, and keeps all of it in one data.yml file. Event handlers feed mission
 * counters through bump, which first runs ensureMissionDay so that a new date clears the previous
 * day's counters before anything is added. progress reads those counters, or statistic deltas for
 * walking and jumping. XP gains, daily claims, payments and joins all end in checkAchievements,
 * which pays 100 coins once per achievement. Records live in an in-memory UUID map that
 * data(Player) fills on demand, and saveData rewrites the whole file on enable, join, quit, claims
 * and admin commands.
 */
package com.norravex.serveros;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.Statistic;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class ServerOSPlugin extends JavaPlugin implements Listener {

    /* ===== Data ===== */
    public static class PlayerData {
        /**
         * Mutable per-player state; each field is read by loadData and written by saveData under a
         * key of the same name, so a new field needs a line in both to persist.
         */
        public long coins = 0;
        public long xp = 0;
        /**
         * Holds a LocalDate.toString() value that is compared only by string equality; the empty
         * default means no claim has been made yet.
         */
        public String lastDaily = "";
        public int streak = 0;
        public boolean sounds = true;
        public boolean autoOpen = false;
        public boolean notify = true;
        /**
         * Epoch milliseconds stamped by data(Player) when it first creates the record; a record
         * loaded without this key gets 0.
         */
        public long firstJoin = 0;
        public int missionsTotal = 0;
        public long totalMined = 0;
        public long totalPlaced = 0;
        public long totalMobKills = 0;
        /**
         * A set, so checkAchievements can use add() returning false to pay each achievement only
         * once.
         */
        public Set<String> achievements = new HashSet<>();
        /**
         * The date the counters and claimed set belong to; ensureMissionDay clears both when it
         * differs from today.
         */
        public String missionDate = "";
        /**
         * Keyed by Mission.counter names; walk and jump progress never lands here because progress
         * derives them from statistics.
         */
        public Map<String, Integer> counters = new HashMap<>();
        public Set<String> missionsClaimed = new HashSet<>();
        /**
         * Snapshots of the WALK_ONE_CM and JUMP statistics taken when a new mission day starts, so
         * progress can subtract them.
         */
        public long baseWalkCm = 0;
        public long baseJumps = 0;
    }

    /**
     * counter selects the source that progress reads, and target is the amount of that counter the
     * mission asks for.
     */
    public record Mission(String id, String name, String counter, int target, int coins, int xp, Material icon) {}
    public record Achievement(String id, String name, String desc, Material icon) {}

    /**
     * Order matters: todaysMissions shuffles a copy with a Random seeded by the day, so reordering
     * or adding entries changes which missions fall on each date, and the pool must keep at least
     * three entries for subList(0, 3).
     */
    public static final List<Mission> MISSION_POOL = List.of(
            new Mission("stone_age", "Stone Age", "minedStone", 64, 150, 40, Material.COBBLESTONE),
            new Mission("miner", "Miner", "mined", 200, 200, 50, Material.IRON_PICKAXE),
            new Mission("builder", "Builder", "placed", 200, 150, 40, Material.BRICKS),
            new Mission("hunter", "Hunter", "mobKills", 20, 200, 50, Material.IRON_SWORD),
            new Mission("gladiator", "Gladiator", "playerKills", 3, 300, 80, Material.DIAMOND_SWORD),
            new Mission("craftsman", "Craftsman", "crafted", 32, 150, 40, Material.CRAFTING_TABLE),
            new Mission("fisherman", "Fisherman", "fished", 10, 150, 40, Material.FISHING_ROD),
            new Mission("explorer", "Explorer", "walk", 3000, 200, 50, Material.LEATHER_BOOTS),
            new Mission("hopper", "Hopper", "jump", 300, 100, 30, Material.SLIME_BLOCK),
            new Mission("foodie", "Foodie", "eaten", 8, 100, 30, Material.COOKED_BEEF));

    /**
     * Each id must also be a key in the checks map of checkAchievements; an id with no check gets
     * null there and is never unlocked.
     */
    public static final List<Achievement> ACHIEVEMENTS = List.of(
            new Achievement("welcome", "First Steps", "Join the server", Material.OAK_DOOR),
            new Achievement("kills100", "Monster Hunter", "Kill 100 mobs in total", Material.IRON_SWORD),
            new Achievement("kills1000", "Slayer", "Kill 1,000 mobs in total", Material.NETHERITE_SWORD),
            new Achievement("mine1000", "Deep Digger", "Mine 1,000 blocks in total", Material.IRON_PICKAXE),
            new Achievement("mine10000", "Earth Mover", "Mine 10,000 blocks in total", Material.NETHERITE_PICKAXE),
            new Achievement("playtime24", "Veteran", "Play for 24 hours in total", Material.CLOCK),
            new Achievement("level5", "Rising Star", "Reach OS Level 5", Material.EXPERIENCE_BOTTLE),
            new Achievement("level10", "Power User", "Reach OS Level 10", Material.ENCHANTING_TABLE),
            new Achievement("streak7", "Regular", "Reach a 7-day daily streak", Material.BOOK),
            new Achievement("rich", "Tycoon", "Hold 10,000 coins at once", Material.GOLD_BLOCK),
            new Achievement("missions10", "On a Mission", "Complete 10 daily missions", Material.WRITABLE_BOOK));

    /**
     * Entries are added by data(Player) and loadData and never removed, so every known player
     * stays in memory and in each save.
     */
    private final Map<UUID, PlayerData> data = new HashMap<>();
    /**
     * Entries have the form "date|message", newest first, and the announce command caps the list
     * at five.
     */
    private final List<String> adminAnnouncements = new ArrayList<>();
    private File dataFile;
    private Gui gui;

    @Override
    public void onEnable() {
        // Copies the bundled config.yml only if none exists; the getConfig lookups below still
        // carry their own fallback defaults.
        saveDefaultConfig();
        dataFile = new File(getDataFolder(), "data.yml");
        loadData();
        // Saving straight after loading rewrites the file in the layout saveData produces and
        // creates the data folder if it is missing.
        saveData();
        gui = new Gui(this);
        getServer().getPluginManager().registerEvents(this, this);
        getServer().getPluginManager().registerEvents(gui, this);
        getLogger().info("ServerOS enabled — type /os in game.");
    }

    @Override
    public void onDisable() {
        // The final save on shutdown; any change made since the last saveData call is written
        // here.
        saveData();
    }

    /* ===== Helpers ===== */
    public PlayerData data(Player p) {
        // Lazily creates a record, so callers never get null; firstJoin is set only on creation,
        // and players loaded from the file keep their stored value.
        return data.computeIfAbsent(p.getUniqueId(), k -> {
            PlayerData d = new PlayerData();
            d.firstJoin = System.currentTimeMillis();
            return d;
        });
    }

    private void loadData() {
        // A missing file leaves the map and announcements empty, and the first save creates the
        // file.
        if (!dataFile.exists()) return;
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(dataFile);
        adminAnnouncements.addAll(yml.getStringList("announcements"));
        ConfigurationSection players = yml.getConfigurationSection("players");
        if (players == null) return;
        for (String key : players.getKeys(false)) {
            // The try covers one key at a time, so a malformed key skips that player and loading
            // carries on with the rest.
            try {
                UUID id = UUID.fromString(key);
                ConfigurationSection s = players.getConfigurationSection(key);
                if (s == null) continue;
                PlayerData d = new PlayerData();
                // getLong and getInt give 0 for absent keys, while sounds and notify default to
                // true to match the PlayerData field defaults.
                d.coins = s.getLong("coins");
                d.xp = s.getLong("xp");
                d.lastDaily = s.getString("lastDaily", "");
                d.streak = s.getInt("streak");
                d.sounds = s.getBoolean("sounds", true);
                d.autoOpen = s.getBoolean("autoOpen", false);
                d.notify = s.getBoolean("notify", true);
                d.firstJoin = s.getLong("firstJoin");
                d.missionsTotal = s.getInt("missionsTotal");
                d.totalMined = s.getLong("totalMined");
                d.totalPlaced = s.getLong("totalPlaced");
                d.totalMobKills = s.getLong("totalMobKills");
                d.achievements.addAll(s.getStringList("achievements"));
                d.missionDate = s.getString("missionDate", "");
                d.missionsClaimed.addAll(s.getStringList("missionsClaimed"));
                d.baseWalkCm = s.getLong("baseWalkCm");
                d.baseJumps = s.getLong("baseJumps");
                ConfigurationSection c = s.getConfigurationSection("counters");
                // The counters subsection is copied key by key; a player with no counters keeps an
                // empty map.
                if (c != null) for (String k : c.getKeys(false)) d.counters.put(k, c.getInt(k));
                data.put(id, d);
            } catch (IllegalArgumentException ignored) {
                // key is not a valid UUID; skip it
            }
        }
    }

    public void saveData() {
        // Starts from an empty configuration each time, so the file always mirrors memory exactly
        // and anything no longer held in memory disappears from it.
        YamlConfiguration yml = new YamlConfiguration();
        yml.set("announcements", adminAnnouncements);
        for (var e : data.entrySet()) {
            // The "players.<uuid>." prefix matches the section and key layout that loadData reads
            // back.
            String p = "players." + e.getKey() + ".";
            PlayerData d = e.getValue();
            yml.set(p + "coins", d.coins);
            yml.set(p + "xp", d.xp);
            yml.set(p + "lastDaily", d.lastDaily);
            yml.set(p + "streak", d.streak);
            yml.set(p + "sounds", d.sounds);
            yml.set(p + "autoOpen", d.autoOpen);
            yml.set(p + "notify", d.notify);
            yml.set(p + "firstJoin", d.firstJoin);
            yml.set(p + "missionsTotal", d.missionsTotal);
            yml.set(p + "totalMined", d.totalMined);
            yml.set(p + "totalPlaced", d.totalPlaced);
            yml.set(p + "totalMobKills", d.totalMobKills);
            // The sets are copied into lists so they serialize as YAML lists, which getStringList
            // reads back on load.
            yml.set(p + "achievements", new ArrayList<>(d.achievements));
            yml.set(p + "missionDate", d.missionDate);
            yml.set(p + "missionsClaimed", new ArrayList<>(d.missionsClaimed));
            yml.set(p + "baseWalkCm", d.baseWalkCm);
            yml.set(p + "baseJumps", d.baseJumps);
            // Each counter becomes a nested key under "counters", matching the subsection loop in
            // loadData.
            for (var ce : d.counters.entrySet()) yml.set(p + "counters." + ce.getKey(), ce.getValue());
        }
        try {
            if (!getDataFolder().exists()) getDataFolder().mkdirs();
            yml.save(dataFile);
        } catch (IOException ex) {
            // A failed write is only logged; the in-memory data is unchanged and the next saveData
            // tries again.
            getLogger().warning("Could not save data.yml: " + ex.getMessage());
        }
    }

    public int level(PlayerData d) {
        // Level is 1 + floor(sqrt(xp / 100)): xp 0 gives 1, xp 399 gives floor(1.997) + 1 = 2, and
        // xp 400 gives 3.
        return 1 + (int) Math.floor(Math.sqrt(d.xp / 100.0));
    }

    public long xpForLevel(int lvl) {
        // The inverse of level(): xpForLevel(3) = 100 * 2 * 2 = 400, the XP at which level() first
        // returns 3; long arithmetic keeps large levels from overflowing int.
        return 100L * (lvl - 1L) * (lvl - 1L);
    }

    public String title(int lvl) {
        // Thresholds are tested from the highest down, so the first match is the title.
        if (lvl >= 20) return "Mythic";
        if (lvl >= 16) return "Legend";
        if (lvl >= 12) return "Champion";
        if (lvl >= 8) return "Warrior";
        if (lvl >= 5) return "Adventurer";
        if (lvl >= 3) return "Explorer";
        return "Newcomer";
    }

    public void addXp(Player p, PlayerData d, long amount) {
        // Levels are compared before and after the addition, so a gain that jumps several levels
        // sends one message naming only the final level.
        int before = level(d);
        d.xp += amount;
        int after = level(d);
        if (after > before) {
            p.sendMessage(Component.text("⭐ IDP ServerOS Level up! You are now Level " + after
                    + " (" + title(after) + ")", NamedTextColor.GOLD, TextDecoration.BOLD));
            p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f);
        }
        // Achievements are checked on every XP gain because level5 and level10 depend on the new
        // total.
        checkAchievements(p, d);
    }

    /* ===== Missions ===== */
    public List<Mission> todaysMissions() {
        // The epoch day seeds the shuffle, so every call on the same date, for any player, returns
        // the same three missions.
        long day = LocalDate.now().toEpochDay();
        List<Mission> pool = new ArrayList<>(MISSION_POOL);
        Collections.shuffle(pool, new Random(day));
        // A view of a fresh shuffled copy, so callers never disturb MISSION_POOL or each other's
        // lists.
        return pool.subList(0, 3);
    }

    public void ensureMissionDay(Player p, PlayerData d) {
        // LocalDate.now() uses the server's default time zone, so the mission day rolls over at
        // server midnight.
        String today = LocalDate.now().toString();
        if (!today.equals(d.missionDate)) {
            d.missionDate = today;
            d.counters.clear();
            d.missionsClaimed.clear();
            // Baselines are taken at the first bump, progress or join after the date changes, so
            // walking and jumping done before that call are not counted toward the day.
            d.baseWalkCm = p.getStatistic(Statistic.WALK_ONE_CM);
            d.baseJumps = p.getStatistic(Statistic.JUMP);
        }
    }

    public int progress(Player p, PlayerData d, Mission m) {
        ensureMissionDay(p, d);
        return switch (m.counter()) {
            // walked centimetres since the day started, in blocks
            case "walk" -> (int) Math.max(0, (p.getStatistic(Statistic.WALK_ONE_CM) - d.baseWalkCm) / 100L);
            case "jump" -> (int) Math.max(0, p.getStatistic(Statistic.JUMP) - d.baseJumps);
            // Any other counter comes from the daily map, and a counter with nothing recorded yet
            // reads as 0.
            default -> d.counters.getOrDefault(m.counter(), 0);
        };
    }

    /**
     * Runs ensureMissionDay before merging so the first event of a new day clears yesterday's
     * counts before adding to them; merge starts absent keys at the given amount.
     */
    private void bump(Player p, String key, int amount) {
        PlayerData d = data(p);
        ensureMissionDay(p, d);
        d.counters.merge(key, amount, Integer::sum);
    }

    /* ===== Achievements ===== */
    public void checkAchievements(Player p, PlayerData d) {
        // The map is rebuilt on every call from current totals; welcome is always true, so the
        // first check for any player unlocks it.
        Map<String, Boolean> checks = new HashMap<>();
        checks.put("welcome", true);
        checks.put("kills100", d.totalMobKills >= 100);
        checks.put("kills1000", d.totalMobKills >= 1000);
        checks.put("mine1000", d.totalMined >= 1000);
        checks.put("mine10000", d.totalMined >= 10000);
        // PLAY_ONE_MINUTE counts game ticks despite its name, and 24 * 60 * 60 * 20 = 1,728,000
        // ticks is 24 hours at 20 ticks per second.
        checks.put("playtime24", p.getStatistic(Statistic.PLAY_ONE_MINUTE) >= 24 * 60 * 60 * 20L);
        checks.put("level5", level(d) >= 5);
        checks.put("level10", level(d) >= 10);
        checks.put("streak7", d.streak >= 7);
        checks.put("rich", d.coins >= 10000);
        checks.put("missions10", d.missionsTotal >= 10);

        for (Achievement a : ACHIEVEMENTS) {
            // The conditions are evaluated before this loop, so the 100 coins paid here count
            // toward rich only on a later call.
            if (Boolean.TRUE.equals(checks.get(a.id())) && d.achievements.add(a.id())) {
                d.coins += 100;
                p.sendMessage(Component.text("🏆 Achievement unlocked: " + a.name() + " (+100 coins)", NamedTextColor.GOLD));
                p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f);
            }
        }
    }

    /* ===== Daily reward ===== */
    public boolean dailyAvailable(PlayerData d) {
        // Available whenever lastDaily is not today's date string, which includes the empty string
        // of a player who has never claimed.
        return !LocalDate.now().toString().equals(d.lastDaily);
    }

    public int dailyRewardCoins(PlayerData d) {
        int base = getConfig().getInt("daily-reward.base-coins", 100);
        int bonus = getConfig().getInt("daily-reward.streak-bonus", 25);
        int cap = getConfig().getInt("daily-reward.max-streak-bonus-days", 14);
        int nextStreak = nextStreak(d);
        // With the defaults, a fifth consecutive day pays 100 + 25 * 4 = 200 coins, and day 20
        // pays 100 + 25 * min(19, 14) = 450.
        return base + bonus * Math.min(nextStreak - 1, cap);
    }

    public int nextStreak(PlayerData d) {
        String yesterday = LocalDate.now().minusDays(1).toString();
        // The streak continues only when the last claim was exactly yesterday; any other value,
        // including today's date, gives 1.
        return yesterday.equals(d.lastDaily) ? d.streak + 1 : 1;
    }

    public void claimDaily(Player p, PlayerData d) {
        // The coins must be computed before lastDaily is overwritten, because nextStreak compares
        // lastDaily with yesterday and would return 1 once lastDaily holds today.
        int coins = dailyRewardCoins(d);
        d.streak = nextStreak(d);
        d.lastDaily = LocalDate.now().toString();
        d.coins += coins;
        int xp = getConfig().getInt("daily-reward.xp", 50);
        p.sendMessage(Component.text("🎁 Daily reward claimed: +" + coins + " coins, +" + xp
                + " XP (streak: " + d.streak + " day" + (d.streak == 1 ? "" : "s") + ")", NamedTextColor.GREEN));
        // addXp runs its own level-up check and checkAchievements, and the coins added above are
        // already counted in that check.
        addXp(p, d, xp);
        checkAchievements(p, d);
        saveData();
    }

    /* ===== Announcements / ranks ===== */
    public List<String> announcements() {
        // Admin announcements come first, newest first, followed by the ones listed in config.
        List<String> all = new ArrayList<>();
        // admin announcements are stored as "date|message"
        for (String a : adminAnnouncements) {
            int sep = a.indexOf('|');
            // Splits at the first '|', so "date|text" is shown as "text  (date)", a '|' inside the
            // message survives, and entries without a separator pass through unchanged.
            all.add(sep >= 0 ? a.substring(sep + 1) + "  (" + a.substring(0, sep) + ")" : a);
        }
        all.addAll(getConfig().getStringList("announcements"));
        return all;
    }

    public String rankOf(Player p) {
        // Operators get Admin before any configured tier is looked at.
        if (p.isOp()) return "Admin";
        // Tiers are checked in config order and the first permission the player holds wins; a tier
        // with no permission key becomes the string "null" through String.valueOf and is skipped.
        for (Map<?, ?> tier : getConfig().getMapList("ranks")) {
            String perm = String.valueOf(tier.get("permission"));
            if (perm != null && !perm.isBlank() && !"null".equals(perm) && p.hasPermission(perm)) {
                return String.valueOf(tier.get("name"));
            }
        }
        return "Member";
    }

    /* ===== Events ===== */
    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        PlayerData d = data(p);
        // Joining starts the mission day if the date changed, and the achievement check here is
        // what grants welcome to new players.
        ensureMissionDay(p, d);
        checkAchievements(p, d);
        saveData();
        if (d.notify && dailyAvailable(d)) {
            // The 40-tick delay lets the reminder appear after the join messages; the isOnline
            // check covers a player who leaves within those two seconds.
            Bukkit.getScheduler().runTaskLater(this, () -> {
                if (p.isOnline()) {
                    p.sendMessage(Component.text("🎁 Your daily reward is ready — type /os to claim it!", NamedTextColor.AQUA));
                }
            }, 40L);
        }
        if (d.autoOpen) {
            Bukkit.getScheduler().runTaskLater(this, () -> {
                // Opening is delayed 20 ticks and skipped if the player has already disconnected.
                if (p.isOnline()) gui.openMain(p);
            }, 20L);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        // Saves every record, not just the leaving player's, and the record stays in memory.
        saveData();
    }

    @EventHandler
    public void onBreak(BlockBreakEvent e) {
        Player p = e.getPlayer();
        // Lifetime totals are updated here, apart from the per-day counters that bump maintains.
        data(p).totalMined++;
        bump(p, "mined", 1);
        Material m = e.getBlock().getType();
        // These stone-type blocks also count toward minedStone, so one break can advance both
        // Miner and Stone Age.
        if (m == Material.STONE || m == Material.COBBLESTONE || m == Material.DEEPSLATE
                || m == Material.COBBLED_DEEPSLATE || m == Material.ANDESITE || m == Material.DIORITE
                || m == Material.GRANITE || m == Material.TUFF) {
            bump(p, "minedStone", 1);
        }
    }

    @EventHandler
    public void onPlace(BlockPlaceEvent e) {
        Player p = e.getPlayer();
        data(p).totalPlaced++;
        bump(p, "placed", 1);
    }

    @EventHandler
    public void onDeath(EntityDeathEvent e) {
        // getKiller() is null unless a player made the kill, so only player kills count.
        Player killer = e.getEntity().getKiller();
        if (killer == null) return;
        // A killed player adds only to playerKills and never to the lifetime mob total that the
        // kill achievements use.
        if (e.getEntity() instanceof Player) {
            bump(killer, "playerKills", 1);
        } else {
            data(killer).totalMobKills++;
            bump(killer, "mobKills", 1);
        }
    }

    @EventHandler
    public void onCraft(CraftItemEvent e) {
        if (e.getWhoClicked() instanceof Player p && e.getRecipe() != null) {
            // Counts the recipe's result amount, at least 1, so one craft of a recipe yielding 4
            // adds 4 to crafted.
            bump(p, "crafted", Math.max(1, e.getRecipe().getResult().getAmount()));
        }
    }

    @EventHandler
    public void onFish(PlayerFishEvent e) {
        // Other fishing states, such as casting or reeling in nothing, are ignored.
        if (e.getState() == PlayerFishEvent.State.CAUGHT_FISH) bump(e.getPlayer(), "fished", 1);
    }

    @EventHandler
    public void onEat(PlayerItemConsumeEvent e) {
        // Every consumed item counts, not only food.
        bump(e.getPlayer(), "eaten", 1);
    }

    /* ===== Commands ===== */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (args.length == 0) {
            // With no arguments a player gets the GUI, and any other sender gets a text hint
            // instead.
            if (sender instanceof Player p) gui.openMain(p);
            else sender.sendMessage("IDP ServerOS: /os is an in-game GUI. Subcommands: give, announce, reload.");
            return true;
        }
        // Lowercasing makes subcommand names case-insensitive.
        switch (args[0].toLowerCase()) {
            case "pay" -> {
                if (!(sender instanceof Player p)) {
                    sender.sendMessage("Players only.");
                    return true;
                }
                if (args.length < 3) {
                    p.sendMessage(Component.text("Usage: /os pay <player> <amount>", NamedTextColor.RED));
                    return true;
                }
                // getPlayerExact matches only an online player whose name is exactly this one.
                Player target = Bukkit.getPlayerExact(args[1]);
                if (target == null || target.equals(p)) {
                    p.sendMessage(Component.text("Player not found (or that's you).", NamedTextColor.RED));
                    return true;
                }
                long amount;
                try {
                    amount = Long.parseLong(args[2]);
                } catch (NumberFormatException ex) {
                    // A parse failure becomes -1 so that the amount check below reports it with
                    // the same message as a non-positive amount.
                    amount = -1;
                }
                PlayerData from = data(p), to = data(target);
                // The amount must be positive and no more than the sender's balance before any
                // coins move.
                if (amount <= 0 || from.coins < amount) {
                    p.sendMessage(Component.text("Invalid amount or not enough coins (balance: " + from.coins + ").", NamedTextColor.RED));
                    return true;
                }
                from.coins -= amount;
                to.coins += amount;
                p.sendMessage(Component.text("💸 Sent " + amount + " coins to " + target.getName() + ". Balance: " + from.coins, NamedTextColor.GREEN));
                target.sendMessage(Component.text("💸 You received " + amount + " coins from " + p.getName() + ". Balance: " + to.coins, NamedTextColor.GREEN));
                // Only the receiver is checked for achievements because only their balance went
                // up.
                checkAchievements(target, to);
                saveData();
                return true;
            }
            case "give" -> {
                if (!sender.hasPermission("serveros.admin")) {
                    sender.sendMessage("No permission.");
                    return true;
                }
                if (args.length < 3) {
                    sender.sendMessage("Usage: /os give <player> <amount>");
                    return true;
                }
                Player target = Bukkit.getPlayerExact(args[1]);
                if (target == null) {
                    sender.sendMessage("Player not found.");
                    return true;
                }
                long amount;
                try {
                    amount = Long.parseLong(args[2]);
                } catch (NumberFormatException ex) {
                    sender.sendMessage("Invalid amount.");
                    return true;
                }
                PlayerData d = data(target);
                // The sum is clamped at zero, so a negative amount removes coins without going
                // below zero: a balance of 50 given -80 ends at 0.
                d.coins = Math.max(0, d.coins + amount);
                sender.sendMessage("Gave " + amount + " coins to " + target.getName() + ". Balance: " + d.coins);
                target.sendMessage(Component.text("💰 You received " + amount + " coins. Balance: " + d.coins, NamedTextColor.GREEN));
                checkAchievements(target, d);
                saveData();
                return true;
            }
            case "announce" -> {
                if (!sender.hasPermission("serveros.admin")) {
                    sender.sendMessage("No permission.");
                    return true;
                }
                if (args.length < 2) {
                    sender.sendMessage("Usage: /os announce <message>");
                    return true;
                }
                // The remaining arguments are joined with single spaces to rebuild the message.
                String msg = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
                // Inserting at index 0 keeps the list newest first, and the date prefix is what
                // announcements() later splits off.
                adminAnnouncements.add(0, LocalDate.now() + "|" + msg);
                // keep only the five newest admin announcements
                while (adminAnnouncements.size() > 5) adminAnnouncements.remove(adminAnnouncements.size() - 1);
                Bukkit.broadcast(Component.text("📢 " + msg, NamedTextColor.AQUA, TextDecoration.BOLD));
                saveData();
                return true;
            }
            case "reload" -> {
                if (!sender.hasPermission("serveros.admin")) {
                    sender.sendMessage("No permission.");
                    return true;
                }
                // Only config.yml is reread; player data is untouched, and daily reward values,
                // ranks and config announcements take effect at once because they are read from
                // getConfig on each use.
                reloadConfig();
                sender.sendMessage("IDP ServerOS config reloaded.");
                return true;
            }
            default -> {
                // Returning true for unknown subcommands means Bukkit does not also print the
                // command's usage text.
                sender.sendMessage("Usage: /os [pay <player> <amount>|give <player> <amount>|announce <message>|reload]");
                return true;
            }
        }
    }
}
