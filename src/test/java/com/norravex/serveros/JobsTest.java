/* One short test for each job in JOBS.md, in its order, through the console's lines. */
package com.norravex.serveros;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.regex.MatchResult;
import java.util.regex.Pattern;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/**
 * Each test starts a fresh server over its own temporary folder with start(), drives it with
 * console lines through run(), and checks the printed text or reads data.yml back. Any data.yml or
 * config.yml a test needs is written before start(), because the plug-in reads and rewrites
 * data.yml while it is enabled, as the first test shows.
 */
class JobsTest extends ConsoleTest {
    static final String DESKTOP = "screen 🖥 IDP ServerOS";
    /**
     * Taken once from the local clock in ISO form, the same text the tests expect for missionDate,
     * lastDaily and announcement dates.
     */
    static final String TODAY = LocalDate.now().toString();

    @Test
    void enableCopiesConfigRewritesDataAndRegistersListeners() throws Exception {
        // Only coins is written, so the "streak: 0" checked below can only come from the rewrite
        // done while enabling.
        write("data.yml", "players:\n" + player("Steve", "coins: 7"));
        start();
        // With no config.yml in the data folder, the built one must be copied over unchanged.
        assertEquals(Files.readString(Path.of("target/classes/config.yml")), Files.readString(file("config.yml")));
        assertTrue(Files.readString(file("data.yml")).contains("streak: 0"));
        // First Steps still pays here because this record has no achievements list.
        see(run("join Steve", "Steve /os"), "First Steps", DESKTOP);
        see(run("click Steve 53"), "screen closed");
        // Only the final save on disable writes this break.
        run("break Steve STONE", "stop");
        assertEquals(1, saved("Steve").getLong("totalMined"));
        // 107 is the 7 written above plus the 100 from First Steps; the break raises totalMined
        // but pays no coins.
        assertEquals(107, saved("Steve").getLong("coins"));
    }

    @Test
    void playerDataSurvivesRestart() throws Exception {
        start();
        // Coins go from 100 (First Steps) to 500 with the 400 given. Slot 21 opens Settings and
        // its slot 11 turns GUI sounds off, so after the restart no sound line may print and First
        // Steps must not pay again.
        run("join Steve", "/os give Steve 400", "/os announce Hi all", "Steve /os", "click Steve 21", "click Steve 11", "stop");
        start();
        String s = run("join Steve", "Steve /os");
        see(s, "Coins: 500");
        notSee(s, "First Steps");
        notSee(s, "sound");
        see(run("click Steve 20"), "Hi all  (" + TODAY + ")");
    }

    @Test
    void joinPaysFirstStepsOnceThenRemindsAndAutoOpens() throws Exception {
        start();
        // The reminder must not show within 39 ticks of the join, but must show at the 40th.
        String s = run("join Steve", "tick 39");
        see(s, "First Steps (+100 coins)");
        notSee(s, "daily reward is ready");
        see(run("tick 1"), "daily reward is ready");
        // missionDate must already be in data.yml, although the player has not quit.
        assertEquals(TODAY, saved("Steve").getString("missionDate", null));
        // Settings slot 13 turns auto-open on, and the quit writes it to disk.
        run("Steve /os", "click Steve 21", "click Steve 13", "quit Steve");
        // Back online, the desktop must open by itself at tick 20 and not before.
        s = run("join Steve", "tick 19");
        notSee(s, "First Steps");
        notSee(s, DESKTOP);
        see(run("tick 1"), DESKTOP);
    }

    @Test
    void quitSaves() throws Exception {
        start();
        run("join Steve", "place Steve STONE");
        // A place is held in memory: data.yml shows 0 until the quit writes 1.
        assertEquals(0, saved("Steve").getLong("totalPlaced"));
        run("quit Steve");
        assertEquals(1, saved("Steve").getLong("totalPlaced"));
    }

    @Test
    void activityFeedsCountersAndTotals() throws Exception {
        start();
        // Three breaks give mined 3 but minedStone 2, so TUFF counts as stone and OAK_DOOR does
        // not. Killing Alex counts under playerKills but leaves totalMobKills at 1. A craft whose
        // result is 4 adds 4.
        run("join Steve", "join Alex", "break Steve STONE", "break Steve TUFF", "break Steve OAK_DOOR",
                "place Steve BRICKS", "kill Steve mob", "kill Steve Alex", "craft Steve 4", "fish Steve", "eat Steve",
                "quit Steve");
        var d = saved("Steve");
        assertEquals(List.of(3L, 1L, 1L),
                List.of(d.getLong("totalMined"), d.getLong("totalPlaced"), d.getLong("totalMobKills")));
        // The whole map is compared, so no other counter key may be written.
        assertEquals(Map.of("mined", 3, "minedStone", 2, "placed", 1, "mobKills", 1, "playerKills", 1, "crafted", 4,
                "fished", 1, "eaten", 1), d.get("counters"));
    }

    @Test
    void osOpensDesktopForPlayersAndHintsTheConsole() throws Exception {
        start();
        // Slot 4 holds the player's head with a summary; the 100 coins are from First Steps.
        see(run("join Steve", "Steve /os"), DESKTOP,
                "4: PLAYER_HEAD x1 | Steve | Rank: Member | OS Level 1 (Newcomer) | Coins: 100");
        see(run("/os"), "[console] IDP ServerOS: /os is an in-game GUI.");
    }

    @Test
    void desktopIconsOpenScreensAndClicksNeverMoveItems() throws Exception {
        start();
        run("join Steve");
        for (String icon : List.of("10 👤 Profile", "11 📊 Statistics", "12 🏦 Bank", "13 🎯 Daily Missions",
                "14 🏆 Achievements", "15 ⭐ Progression", "16 🎁 Daily Reward", "20 📢 Announcements",
                "21 ⚙ Settings", "22 👑 Ranks", "23 🧭 Navigation", "24 🛒 Coin Shop")) {
            // The split is made at the first space only, because titles contain spaces.
            String[] slotTitle = icon.split(" ", 2);
            run("Steve /os");
            see(run("click Steve " + slotTitle[0]), "screen " + slotTitle[1]);
            see(run("click Steve 45"), DESKTOP);
        }
        // Filler slot 0, the head at 4, back at 45 and close at 53. The server moves an item only
        // on a click that no listener cancels, so no "received" line means every one of these
        // clicks was cancelled.
        String s = run("click Steve 0", "click Steve 4", "click Steve 45", "click Steve 53");
        notSee(s, "received");
        see(s, "screen closed");
    }

    @Test
    void profileAndStatisticsScreens() throws Exception {
        start();
        // PLAY_ONE_MINUTE counts ticks: 90000 / 20 = 4500 s, which is 1h 15m. 12345 cm of walking
        // shows as 123 whole blocks.
        run("join Steve", "stat Steve PLAY_ONE_MINUTE 90000", "stat Steve MOB_KILLS 12", "stat Steve WALK_ONE_CM 12345",
                "Steve /os");
        // The one achievement held is the one paid as First Steps on join.
        see(run("click Steve 10"), "screen 👤 Profile", "Rank: Member", "Achievements: 1 / 11", "1h 15m played");
        see(run("click Steve 31"), "screen ⭐ Progression");
        see(run("click Steve 45", "click Steve 11"), "Mob kills | 12", "Distance walked | 123 blocks", "Coins | 100");
    }

    @Test
    void bankOpensDailyRewardAndShop() throws Exception {
        start();
        see(run("join Steve", "Steve /os", "click Steve 12"), "Balance: 100 coins", "Ready: 100 coins");
        see(run("click Steve 31"), "screen 🎁 Daily Reward");
        see(run("Steve /os", "click Steve 12", "click Steve 40"), "screen 🛒 Coin Shop — 100 coins");
    }

    @Test
    void missionsAreSharedAndPaidOnceWhenTheirTargetIsMet() throws Exception {
        // Every counter one short of its mission's target, so whichever three are today's count.
        write("data.yml", "players:\n" + player("Steve", "missionDate: '" + TODAY + "'", "counters: {minedStone: 63, "
                + "mined: 199, placed: 199, mobKills: 19, playerKills: 2, crafted: 31, fished: 9, eaten: 7}"));
        start();
        // With missionDate already today and no base stored, 299999 cm is 2999 blocks and 299 is
        // 299 jumps, each one short of its target.
        run("join Steve", "join Alex", "stat Steve WALK_ONE_CM 299999", "stat Steve JUMP 299", "Steve /os");
        String screen = run("click Steve 13");
        // Captures each mission tile's name, progress and target from the printed screen.
        List<MatchResult> tiles = Pattern.compile("\\w+ x1 \\| ([^|]+) \\| Progress: (\\d+) / (\\d+)").matcher(screen)
                .results().toList();
        assertEquals(3, tiles.size(), screen);
        tiles.forEach(r -> assertEquals(Integer.parseInt(r.group(3)) - 1, Integer.parseInt(r.group(2))));
        List<String> names = tiles.stream().map(r -> r.group(1)).toList();
        // Alex must see the same three names, so the day's missions are shared between players.
        see(run("Alex /os", "click Alex 13"), names.toArray(String[]::new));
        // Clicking the tiles at 11, 13 and 15 while they are below target pays nothing.
        notSee(run("click Steve 11", "click Steve 13", "click Steve 15"), "Mission complete");

        // One more of every activity, with walking raised to 3000 blocks and jumps to 300, brings
        // every counter to its target, whichever three missions were drawn.
        run("break Steve STONE", "place Steve BRICKS", "kill Steve mob", "kill Steve Alex", "craft Steve 1", "fish Steve",
                "eat Steve", "stat Steve WALK_ONE_CM 300000", "stat Steve JUMP 300");
        for (int i = 0; i < 3; i++) {
            // The first click on a finished tile pays and marks it claimed; a second click must
            // pay nothing.
            String s = run("click Steve " + (11 + 2 * i));
            see(s, "Mission complete: " + names.get(i), names.get(i) + " | Progress: ", "✔ Claimed");
            notSee(run("click Steve " + (11 + 2 * i)), "Mission complete");
        }
        assertEquals(3, saved("Steve").getInt("missionsTotal"));
    }

    @Test
    void achievementsUnlockOnTheirConditionOnce() throws Exception {
        // A totalMined of 999 plus one break reaches the 1,000 that Deep Digger needs. Holding
        // welcome stops First Steps from paying, so coins go from 0 to 100.
        write("data.yml", "players:\n" + player("Steve", "totalMined: 999", "achievements: [welcome]"));
        start();
        run("join Steve", "break Steve STONE");
        see(run("Steve /os"), "Achievement unlocked: Deep Digger (+100 coins)", "Coins: 100");
        String s = run("click Steve 14");
        // Neither viewing the list nor quitting may unlock the achievement a second time.
        notSee(s + run("quit Steve"), "Achievement unlocked");
        see(s, "✔ Deep Digger | Mine 1,000 blocks in total | Unlocked (+100 coins)",
                "GRAY_DYE x1 | 🔒 Earth Mover | Mine 10,000 blocks in total | Locked — reward 100 coins");
        assertEquals(100, saved("Steve").getLong("coins"));
    }

    @Test
    void xpGivesLevelsTitlesAndTheBar() throws Exception {
        // 880 XP plus the 50 from the daily reward claimed below makes 930.
        write("data.yml", "players:\n" + player("Steve", "xp: 880", "achievements: [welcome]"));
        start();
        see(run("join Steve", "Steve /os", "click Steve 16", "click Steve 13"), "Level up! You are now Level 4 (Explorer)");
        String s = run("Steve /os", "click Steve 15");
        // Levels 4 and 5 start at 900 and 1600 XP, so 930 is 30 into the 700 needed for level 5.
        see(s, "Level 4 — Explorer | Total XP: 930 | 30 / 700 XP to Level 5", "40: WRITABLE_BOOK x1 | How to earn XP");
        // Counts the empty bar marks; nine are expected for 30 of 700.
        assertEquals(9, s.split("▱").length - 1);
    }

    @Test
    void dailyRewardOncePerDayWithStreak() throws Exception {
        // The reward was claimed yesterday with a 3-day streak, so today's claim continues the
        // streak to day 4.
        write("data.yml", "players:\n" + player("Steve", "lastDaily: '" + LocalDate.now().minusDays(1) + "'", "streak: 3",
                "achievements: [welcome]"));
        start();
        // 175 fits a base of 100 plus 25 for each day past the first; tomorrow, day 5, gives 200.
        see(run("join Steve", "Steve /os", "click Steve 16"), "Claim 175 coins | Streak day 4 | +50 XP");
        String s = run("click Steve 13");
        see(s, "Daily reward claimed: +175 coins, +50 XP (streak: 4 days)",
                "Claimed today ✔ | Streak: 4 day(s) | Tomorrow: 200 coins");
        // The match is case-sensitive: "Claimed today" may show, but a second claim message may
        // not.
        notSee(run("click Steve 13"), "claimed");
        assertEquals(TODAY, saved("Steve").getString("lastDaily", null));
    }

    @Test
    void announcementsScreenListsAdminThenConfigOnes() throws Exception {
        start();
        run("join Steve", "/os announce Server restart at noon today, so please log off in time");
        // The long text wraps onto two lore lines. The admin announcement comes first at slot 10
        // with its date; the config.yml one follows without a date.
        see(run("Steve /os", "click Steve 20"),
                "10: PAPER x1 | Announcement | Server restart at noon today, so | please log off in time  (" + TODAY + ")",
                "11: PAPER x1 | Announcement | Welcome! Type /os to open your | desktop.");
    }

    @Test
    void settingsToggleAndAreSaved() throws Exception {
        start();
        run("join Steve", "Steve /os", "click Steve 21");
        see(run("click Steve 11"), "GUI sounds: OFF ✖");
        see(run("click Steve 13"), "Open IDP ServerOS on join: ON ✔");
        see(run("click Steve 15"), "Daily reward reminders: OFF ✖");
        // The fallbacks given to getBoolean are the opposite of the expected values, so a missing
        // key fails the check as well.
        var d = saved("Steve");
        assertEquals(List.of(false, true, false),
                List.of(d.getBoolean("sounds", true), d.getBoolean("autoOpen", false), d.getBoolean("notify", true)));
    }

    @Test
    void ranksScreenMarksThePlayersRank() throws Exception {
        start();
        // The tiers print in the order MVP, VIP, Member, and only the held tier is marked.
        String s = run("join Steve perm serveros.rank.vip", "Steve /os", "click Steve 22");
        see(s, "11: IRON_INGOT x1 | MVP | Top supporter tier", "13: DIAMOND x1 | ✔ VIP | Supporter tier | Your current rank",
                "15: IRON_INGOT x1 | Member");
    }

    @Test
    void navigationRunsTheEntrysCommandAsThePlayer() throws Exception {
        start();
        see(run("join Steve", "Steve /os", "click Steve 23"), "10: COMPASS x1 | Spawn | Back to the spawn point | /spawn");
        // The screen closes before the command runs; no spawn command exists on this server, so
        // the command is reported as unknown.
        see(run("click Steve 10"), "[Steve] screen closed\n[Steve] Unknown command: spawn");
        see(run("Steve /os", "click Steve 23", "click Steve 11"), "[Steve] screen closed\n[Steve] " + DESKTOP);
    }

    @Test
    void shopSellsForCoinsAndRefusesWithoutEnough() throws Exception {
        start();
        // 100 from First Steps plus the 120 given makes 220; the steak at 100 leaves 120.
        run("join Steve", "/os give Steve 120", "Steve /os", "click Steve 24");
        see(run("click Steve 10"), "received COOKED_BEEF x16", "Bought Steak for 100 coins. Balance: 120");
        String s = run("click Steve 11");
        see(s, "Not enough coins — Iron costs 250, you have 120.");
        notSee(s, "received");
        assertEquals(120, saved("Steve").getLong("coins"));
    }

    @Test
    void payMovesCoinsBetweenPlayersWithItsErrors() throws Exception {
        start();
        run("join Steve", "join Alex");
        see(run("/os pay Alex 5"), "Players only.");
        see(run("Steve /os pay Alex"), "Usage: /os pay <player> <amount>");
        see(run("Steve /os pay Bob 5", "Steve /os pay Steve 5"), "Player not found (or that's you).");
        // A non-number, zero, and 101 against a balance of 100 are all refused with the same
        // message.
        for (String amount : List.of("lots", "0", "101")) {
            see(run("Steve /os pay Alex " + amount), "Invalid amount or not enough coins (balance: 100).");
        }
        // Steve has 100 − 40 = 60 and Alex has 100 + 40 = 140, and each is told under their own
        // name.
        see(run("Steve /os pay Alex 40"), "[Steve] 💸 Sent 40 coins to Alex. Balance: 60",
                "[Alex] 💸 You received 40 coins from Steve. Balance: 140");
        assertEquals(140, saved("Alex").getLong("coins"));
    }

    @Test
    void giveAddsOrRemovesCoinsNeverBelowZero() throws Exception {
        start();
        run("join Steve", "join Ann op");
        see(run("Steve /os give Steve 5"), "No permission.");
        see(run("/os give Steve"), "Usage: /os give <player> <amount>");
        see(run("/os give Bob 5"), "Player not found.");
        // Ann's error prints under her name, not the console's.
        see(run("Ann /os give Steve ten"), "[Ann] Invalid amount.");
        // 100 − 500 would be −400. The balance stops at 0, while the message keeps the amount
        // asked.
        see(run("/os give Steve -500"), "Gave -500 coins to Steve. Balance: 0");
        see(run("/os give Steve 50"), "[Steve] 💰 You received 50 coins. Balance: 50");
        assertEquals(50, saved("Steve").getLong("coins"));
    }

    @Test
    void announceBroadcastsAndKeepsTheFiveNewest() throws Exception {
        start();
        run("join Steve");
        see(run("Steve /os announce Hi"), "No permission.");
        see(run("/os announce"), "Usage: /os announce <message>");
        // Six are broadcast, but only the five newest are kept, newest first, each stored as
        // date|text.
        for (int i = 1; i <= 6; i++) see(run("/os announce News " + i), "[broadcast] 📢 News " + i);
        List<String> kept = YamlConfiguration.loadConfiguration(file("data.yml").toFile()).getStringList("announcements");
        assertEquals(List.of("6", "5", "4", "3", "2"), kept.stream().map(a -> a.substring(a.length() - 1)).toList());
        assertTrue(kept.get(0).startsWith(TODAY + "|News "));
    }

    @Test
    void reloadRereadsTheConfig() throws Exception {
        start();
        see(run("join Steve", "Steve /os"), "Ready to claim: 100 coins");
        // Changes only base-coins on disk; the operator's reload must make the new 300 show.
        write("config.yml", Files.readString(file("config.yml")).replace("base-coins: 100", "base-coins: 300"));
        see(run("Steve /os reload"), "No permission.");
        see(run("/os reload"), "IDP ServerOS config reloaded.");
        see(run("Steve /os"), "Ready to claim: 300 coins");
    }

    @Test
    void unknownSubcommandPrintsUsage() throws Exception {
        start();
        see(run("join Steve", "Steve /os dance"),
                "[Steve] Usage: /os [pay <player> <amount>|give <player> <amount>|announce <message>|reload]");
    }
}
