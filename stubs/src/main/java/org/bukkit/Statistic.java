/* Stand-in for the server API's Statistic: only the statistics the plug-in reads. */
package org.bukkit;

public enum Statistic {
    DEATHS, JUMP, MOB_KILLS, PLAYER_KILLS, PLAY_ONE_MINUTE, WALK_ONE_CM
}
