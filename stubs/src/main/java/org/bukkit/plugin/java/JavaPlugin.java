// Stand-in for Bukkit's JavaPlugin: data folder, config.yml and logger, set up by the stand-in server.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin {
	private Server server;
	private File dataFolder;
	private File configFile;
	private Logger logger;
	private FileConfiguration config;
	private boolean enabled;

	public final void init(Server server, File dataFolder, String name) {
		this.server = server;
		this.dataFolder = dataFolder;
		configFile = new File(dataFolder, "config.yml");
		logger = new Logger(name, null) {
			@Override
			public void log(LogRecord logRecord) {
				logRecord.setMessage("[" + name + "] " + logRecord.getMessage());
				super.log(logRecord);
			}
		};
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public Server getServer() {
		return server;
	}

	public Logger getLogger() {
		return logger;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Runs onEnable or onDisable on every call, even when the state does not change, whereas
	 * Bukkit's JavaPlugin runs them only when the enabled state flips.
	 */
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (enabled)
			onEnable();
		else
			onDisable();
	}

	public FileConfiguration getConfig() {
		if (config == null)
			reloadConfig();
		return config;
	}

	public void reloadConfig() {
		config = YamlConfiguration.loadConfiguration(configFile);
		try (InputStream defaults = getClass().getClassLoader().getResourceAsStream("config.yml")) {
			if (defaults != null)
				new Yaml().<Map<String, Object>>load(defaults).forEach(config::addDefault);
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Could not read the default config.yml: " + e);
		}
	}

	public void saveConfig() {
		try {
			getConfig().save(configFile);
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Could not save config.yml: " + e);
		}
	}

	public void saveDefaultConfig() {
		if (!configFile.exists()) {
			try (InputStream defaults = getClass().getClassLoader().getResourceAsStream("config.yml")) {
				Files.createDirectories(dataFolder.toPath());
				Files.copy(defaults, configFile.toPath());
			} catch (IOException e) {
				logger.log(Level.SEVERE, "Could not save config.yml: " + e);
			}
		}
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
