/*
 * Stand-in for the server API's JavaPlugin: the base class of a plug-in, loaded from its jar by
 * the stand-in Server. The jar's plugin.yml names the main class, the plug-in's name (and so its
 * data folder) and its commands; the jar's config.yml is the default configuration.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {
    private URLClassLoader loader;
    private YamlConfiguration description;
    private File dataFolder;
    private YamlConfiguration config;
    private Logger logger;

    /** Creates the main class that the plugin.yml in the jar (or class folder) names. */
    public static JavaPlugin load(File jar, File pluginsFolder) throws IOException, ReflectiveOperationException {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, JavaPlugin.class.getClassLoader());
        YamlConfiguration description = yaml(loader, "plugin.yml");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getString("main", null))
                .getConstructor().newInstance();
        plugin.loader = loader;
        plugin.description = description;
        plugin.dataFolder = new File(pluginsFolder, description.getString("name", null));
        return plugin;
    }

    /** Read from the jar itself, never from the server's own class path. */
    private static InputStream resource(URLClassLoader loader, String name) throws IOException {
        URL url = loader.findResource(name);
        if (url == null) throw new IOException("The plug-in jar holds no " + name);
        return url.openStream();
    }

    private static YamlConfiguration yaml(URLClassLoader loader, String name) throws IOException {
        try (Reader in = new InputStreamReader(resource(loader, name), StandardCharsets.UTF_8)) {
            return YamlConfiguration.loadConfiguration(in);
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    /** The command of that name when plugin.yml declares it, else null. */
    public Command getCommand(String name) {
        ConfigurationSection commands = description.getConfigurationSection("commands");
        return commands != null && commands.getKeys(false).contains(name) ? new Command(name) : null;
    }

    public Server getServer() {
        return Bukkit.getServer();
    }

    public File getDataFolder() {
        return dataFolder;
    }

    /** Copies the jar's config.yml into the data folder, unless one is there already. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        dataFolder.mkdirs();
        try (InputStream in = resource(loader, "config.yml")) {
            Files.copy(in, file.toPath());
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    public YamlConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /** Rereads config.yml from the data folder; paths it lacks come from the jar's copy. */
    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        try {
            config.setDefaults(yaml(loader, "config.yml"));
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /** Log lines are printed by the Server under the plug-in's name. */
    public Logger getLogger() {
        if (logger != null) return logger;
        String name = description.getString("name", null);
        logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord entry) {
                getServer().print(name, entry.getLevel() + " " + entry.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }
}
