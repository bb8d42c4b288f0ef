/* Stand-in for the server API's LivingEntity: a mob, or the base of a player, that a player can kill. */
package org.bukkit.entity;

public class LivingEntity {
    private Player killer;

    /** The player who killed this entity, or null. */
    public Player getKiller() {
        return killer;
    }

    public void setKiller(Player killer) {
        this.killer = killer;
    }
}
