/* Stand-in for the server API's PlayerFishEvent: a player's fishing rod changed state. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerFishEvent extends PlayerEvent {
    /** Only the state the plug-in reacts to. */
    public enum State { CAUGHT_FISH }

    private final State state;

    public PlayerFishEvent(Player player, State state) {
        super(player);
        this.state = state;
    }

    public State getState() {
        return state;
    }
}
