/* Stand-in for the server API's Sound: only the sounds the plug-in plays. */
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_PLING, ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_PLAYER_LEVELUP, ENTITY_VILLAGER_NO,
    UI_BUTTON_CLICK, UI_TOAST_CHALLENGE_COMPLETE
}
