/* Stand-in for the server API's CommandSender: a player or the console. */
package org.bukkit.command;

import net.kyori.adventure.text.Component;

import org.bukkit.Server;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String permission);

    default void sendMessage(Component message) {
        sendMessage(Server.plain(message));
    }
}
