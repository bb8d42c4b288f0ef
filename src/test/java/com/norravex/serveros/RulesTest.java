/* The rules the jobs rest on, at their edges. */
package com.norravex.serveros;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Set;

import org.bukkit.Statistic;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.Yaml;

/**
 * Levels and mission progress are checked on a plug-in object called directly and never enabled;
 * every other test here goes through the console.
 */
class RulesTest extends ConsoleTest {
    private final ServerOSPlugin plugin = new ServerOSPlugin();

    @Test
    void levelsAndTitlesChangeAtTheirThresholds() {
        ServerOSPlugin.PlayerData d = new ServerOSPlugin.PlayerData();
        assertEquals(400, plugin.xpForLevel(3));
        // For each level from 2 to 25, exactly xpForLevel(lvl) reaches lvl, and one XP less stays
        // at lvl − 1.
        for (int lvl = 2; lvl <= 25; lvl++) {
            d.xp = plugin.xpForLevel(lvl);
            assertEquals(lvl, plugin.level(d));
            d.xp--;
            assertEquals(lvl - 1, plugin.level(d));
        }
        // Level and title pairs at both ends of each band: for example, 7 is still Adventurer and
        // 8 is Warrior.
        String[] titles = ("1 Newcomer 2 Newcomer 3 Explorer 4 Explorer 5 Adventurer 7 Adventurer 8 Warrior 11 Warrior "
                + "12 Champion 15 Champion 16 Legend 19 Legend 20 Mythic 99 Mythic").split(" ");
        for (int i = 0; i < titles.length; i += 2) assertEquals(titles[i + 1], plugin.title(Integer.parseInt(titles[i])));
    }

    @Test
    void walkingAndJumpingCountFromTheDaysStart() {
        ServerOSPlugin.PlayerData d = new ServerOSPlugin.PlayerData();
        // Entries 7 and 8 of the pool are the walking and jumping missions.
        ServerOSPlugin.Mission explorer = ServerOSPlugin.MISSION_POOL.get(7), hopper = ServerOSPlugin.MISSION_POOL.get(8);
        Player p = new Player("Steve", false, Set.of());
        p.setStatistic(Statistic.WALK_ONE_CM, 5000);
        p.setStatistic(Statistic.JUMP, 7);
        // The first call on a fresh record counts from the current 5000 cm and 7 jumps. It does
        // this for both missions, as the jump check below shows.
        assertEquals(0, plugin.progress(p, d, explorer));
        p.setStatistic(Statistic.WALK_ONE_CM, 5000 + 12345);
        p.setStatistic(Statistic.JUMP, 17);
        // 12345 cm more is 123 whole blocks, and 17 − 7 = 10 jumps.
        assertEquals(123, plugin.progress(p, d, explorer));
        assertEquals(10, plugin.progress(p, d, hopper));
        d.missionDate = "2000-01-01";
        // An old missionDate starts a new day, so counting starts again from the current values.
        assertEquals(0, plugin.progress(p, d, hopper));
    }

    @Test
    void streakContinuesOnlyFromYesterdayAndItsBonusIsCapped() throws Exception {
        LocalDate today = LocalDate.now();
        write("data.yml", "players:\n"
                + player("Ann", "lastDaily: '" + today.minusDays(2) + "'", "streak: 5")
                + player("Bob", "lastDaily: '" + today.minusDays(1) + "'", "streak: 20")
                + player("Cid", "lastDaily: '" + today + "'", "streak: 2"));
        start();
        // Ann's last claim was two days ago, so her streak restarts at day 1 and pays the base
        // 100.
        see(run("join Ann", "Ann /os", "click Ann 16", "click Ann 13"), "+100 coins, +50 XP (streak: 1 day)");
        // Bob continues to day 21. 100 + 25 × 20 would be 600, but the bonus stops at 350, which
        // gives 450, and tomorrow pays the same.
        see(run("join Bob", "Bob /os", "click Bob 16", "click Bob 13"), "+450 coins, +50 XP (streak: 21 days)",
                "Tomorrow: 450 coins");
        String s = run("join Cid", "Cid /os", "click Cid 16", "click Cid 13");
        // Cid already claimed today, so nothing is paid; tomorrow, day 3, pays 150.
        see(s, "Claimed today ✔ | Streak: 2 day(s) | Tomorrow: 150 coins");
        notSee(s, "Daily reward claimed");
    }

    @Test
    void rankIsAdminForOperatorsThenTheFirstHeldTierThenMember() throws Exception {
        start();
        see(run("join Ann op", "Ann /os"), "Rank: Admin");
        // Bob holds both tiers and gets MVP, the one listed first; Dan's unrelated permission
        // leaves him a Member.
        see(run("join Bob perm serveros.rank.vip serveros.rank.mvp", "Bob /os"), "Rank: MVP");
        see(run("join Cid perm serveros.rank.vip", "Cid /os"), "Rank: VIP");
        see(run("join Dan perm some.other", "Dan /os"), "Rank: Member");
    }

    @Test
    void shopSkipsUnknownMaterialsAndDropsWhatDoesNotFit() throws Exception {
        write("config.yml", """
                shop:
                  - {name: Junk, material: NOT_A_BLOCK, amount: 1, price: 1}
                  - {name: Pile, material: COBBLESTONE, amount: 2400, price: 1}
                """);
        start();
        // The unknown material is skipped, so Pile takes the first slot and is shown as one stack
        // of 64.
        see(run("join Steve", "Steve /os", "click Steve 24"), "10: COBBLESTONE x64 | Pile | Price: 1 coins");
        // 2400 splits into 2304 given (36 stacks of 64) and 96 dropped into the world.
        see(run("click Steve 10"), "[Steve] received COBBLESTONE x2304", "[world] dropped COBBLESTONE x96",
                "Bought Pile for 1 coins. Balance: 99");
    }

    @Test
    void announcementsScreenShowsAPlaceholderWhenThereAreNone() throws Exception {
        write("config.yml", "announcements: []\n");
        start();
        see(run("join Steve", "Steve /os", "click Steve 20"), "13: PAPER x1 | No announcements");
    }

    @Test
    void dataFileKeepsEveryFieldAndSkipsKeysThatAreNotUuids() throws Exception {
        String steve = player("Steve", "coins: 12", "xp: 345", "lastDaily: '2020-01-02'", "streak: 6", "sounds: false",
                "autoOpen: true", "notify: false", "firstJoin: 1700000000000", "missionsTotal: 9", "totalMined: 11",
                "totalPlaced: 22", "totalMobKills: 33", "achievements: [level5]", "missionDate: '2020-01-03'",
                "missionsClaimed: [miner]", "baseWalkCm: 44", "baseJumps: 55", "counters: {mined: 66, fished: 77}");
        String announcements = "announcements: ['2020-01-01|Hello']\n";
        write("data.yml", announcements + "players:\n" + steve + "  not-a-uuid:\n    coins: 5\n");
        start();
        run("stop");
        // The files are compared as parsed YAML, so key order and quoting don't matter, and the
        // not-a-uuid record must be gone.
        Object expected = new Yaml().load(announcements + "players:\n" + steve);
        assertEquals(expected, new Yaml().load(Files.readString(file("data.yml"))));
    }
}
