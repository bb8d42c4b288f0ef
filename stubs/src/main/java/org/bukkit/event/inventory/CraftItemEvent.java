/* Stand-in for the server API's CraftItemEvent: a player took the result of a recipe. */
package org.bukkit.event.inventory;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Recipe;

public class CraftItemEvent extends Event {
    private final LivingEntity whoClicked;
    private final Recipe recipe;

    public CraftItemEvent(LivingEntity whoClicked, Recipe recipe) {
        this.whoClicked = whoClicked;
        this.recipe = recipe;
    }

    public LivingEntity getWhoClicked() {
        return whoClicked;
    }

    public Recipe getRecipe() {
        return recipe;
    }
}
