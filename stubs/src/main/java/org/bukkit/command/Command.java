/* Stand-in for the server API's Command: a command the plug-in declares in plugin.yml. */
package org.bukkit.command;

public record Command(String name) {}
