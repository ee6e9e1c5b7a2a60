/*
 * A Bukkit plugin that handles two commands, both driven by the plugin config. /liveadmin can
 * reload the config or switch a platform's platforms.<name>.enable flag and save it. /live
 * broadcasts a platform's configured message, filling in the sender's name and, when the platform
 * asks for one, a link given as the second argument. Permission checks go through the Vault
 * Permission provider, which is looked up lazily and cached in a static field. onEnable stores the
 * static instance that every helper reaches through getInstance, so the helpers only work once the
 * plugin is enabled.
 */
package vb.$streamcommands;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bstats.bukkit.Metrics;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Acts as the plugin and as the default executor for its own commands, so Bukkit routes both
 * commands to onCommand.
 */
public class PluginMain extends JavaPlugin implements Listener {
	/**
	 * Stays null until onEnable runs, so static helpers that call getInstance fail if used
	 * earlier.
	 */
	private static PluginMain _instance;

	/**
	 * Filled on first call to getVaultChat; reading the field directly may give null before that.
	 */
	public static Chat vaultChat;

	public static Economy vaultEconomy;

	public static Permission vaultPermission;

	@Override
	public void onEnable() {
		// Must be assigned first because the steps below reach the plugin through getInstance.
		_instance = this;

		//DATAFOLDER START
		getDataFolder().mkdir();

		//LISTENERS START
		getServer().getPluginManager().registerEvents(this, this);

		//CONFIG START
		saveDefaultConfig();

		//CUSTOMPLATFORMS START
		try {
			// Starts bStats metrics for this plugin; if anything in this block throws, the log
			// lines are skipped but the plugin stays enabled.
			new Metrics(getInstance(), 14119);

			getInstance().getLogger().info("Custom platforms loading ...");
			getInstance().getLogger().info("Custom platforms loaded succesfully!");

			getInstance().getLogger().info("Plugin enabled!");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDisable() {
		try {
			getInstance().getLogger().info("Plugin disabled!");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCommand(CommandSender commandSender, Command command, String label, String[] commandArgs) {
		// Compares the command's registered name, not the typed label, so aliases of the command
		// also land here.
		if (command.getName().equalsIgnoreCase("liveadmin")) {
			try {
				// If no Vault Permission provider is registered, the lookup throws; the catch
				// below prints the stack trace and the sender gets no reply.
				if (getVaultPermission().has(commandSender, "streamcommands.admin")) {
					// createList copies the argument array element by element, so its size is the
					// argument count; zero arguments shows the usage lines.
					if (createList(commandArgs).size() < (1)) {
						commandSender.sendMessage(ChatColor.translateAlternateColorCodes('&', (String.valueOf(getInstance().getConfig().get("messages.prefix")) + ChatColor.translateAlternateColorCodes('&', " &6/liveadmin"))));
						commandSender.sendMessage(ChatColor.translateAlternateColorCodes('&', ChatColor.translateAlternateColorCodes('&', "&6reload")));
						commandSender.sendMessage(ChatColor.translateAlternateColorCodes('&', ChatColor.translateAlternateColorCodes('&', "&6platform &b<platform> <enable/disable>")));
					} else {
						// The ternary yields null when the argument is missing, and checkEquals
						// returns false on null; the match is case-sensitive, so "Reload" is not
						// accepted.
						if (checkEquals(commandArgs.length > (0) ? (commandArgs[0]) : (null), (String.valueOf("reload")))) {
							// The confirmation is sent before reloadConfig, which rereads the file
							// and discards any in-memory changes that were not saved.
							commandSender.sendMessage(ChatColor.translateAlternateColorCodes('&', (String.valueOf(getInstance().getConfig().get("messages.prefix")) + ChatColor.translateAlternateColorCodes('&', ChatColor.translateAlternateColorCodes('&', " &2Plugin config reloaded"))) + ""));
							getInstance().reloadConfig();
							getInstance().getLogger().info(((String) ("Plugin config reloaded by " + commandSender.getName())) + "");
						}

						// Checked separately rather than as else-if, but the first argument can
						// equal only one of the two words.
						if (checkEquals(commandArgs.length > (0) ? (commandArgs[0]) : (null), (String.valueOf("platform")))) {
							// Needs three arguments, for example "platform twitch enable"; fewer
							// shows this subcommand's usage.
							if (createList(commandArgs).size() < (3)) {
								commandSender.sendMessage(ChatColor.translateAlternateColorCodes('&', (String.valueOf(getInstance().getConfig().get("messages.prefix")) + ChatColor.translateAlternateColorCodes('&', ChatColor.translateAlternateColorCodes('&', " &6platform &b<platform> <enable/disable>"))) + ""));
							} else {
								// For "platform twitch enable" this checks
								// platforms.twitch.enable, so only platforms that already have an
								// enable key can be switched; a third argument other than enable
								// or disable does nothing.
								if (getInstance().getConfig().isSet("platforms." + (commandArgs.length > (1) ? (commandArgs[1]) : (null)) + ".enable")) {
									if (checkEquals(commandArgs.length > (2) ? (commandArgs[2]) : (null), (String.valueOf("enable")))) {
										commandSender.sendMessage(ChatColor.translateAlternateColorCodes('&', (String.valueOf(getInstance().getConfig().get("messages.prefix")) + (String) (" " + String.valueOf(getInstance().getConfig().get("messages.enabled"))))) + "");
										getInstance().getConfig().set("platforms." + (commandArgs.length > (1) ? (commandArgs[1]) : (null)) + ".enable", true);
										// Writes the change to disk so it survives a later reload.
										getInstance().saveConfig();
									}

									if (checkEquals(commandArgs.length > (2) ? (commandArgs[2]) : (null), (String.valueOf("disable")))) {
										commandSender.sendMessage(ChatColor.translateAlternateColorCodes('&', (String.valueOf(getInstance().getConfig().get("messages.prefix")) + (String) (" " + String.valueOf(getInstance().getConfig().get("messages.disabled"))))) + "");
										getInstance().getConfig().set("platforms." + (commandArgs.length > (1) ? (commandArgs[1]) : (null)) + ".enable", false);
										getInstance().saveConfig();
									}
								} else {
									// Unlike the /live branch, this notexist message is sent
									// without the prefix.
									commandSender.sendMessage(ChatColor.translateAlternateColorCodes('&', String.valueOf(getInstance().getConfig().get("messages.notexist")) + ""));
								}
							}
						}
					}
				} else {
					commandSender.sendMessage(ChatColor.translateAlternateColorCodes('&', String.valueOf(getInstance().getConfig().get("messages.nopermission")) + ""));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

		if (command.getName().equalsIgnoreCase("live")) {
			try {
				// Either the general node or a per-platform node such as
				// streamcommands.live.twitch grants access; with no arguments the per-platform
				// node is built from the text "null".
				if ((getVaultPermission().has(commandSender, "streamcommands.live")) || (getVaultPermission().has(commandSender, (String) ("streamcommands.live." + (commandArgs.length > (0) ? (commandArgs[0]) : (null)))))) {
					if (createList(commandArgs).size() < (1)) {
						commandSender.sendMessage(ChatColor.translateAlternateColorCodes('&', (String.valueOf(getInstance().getConfig().get("messages.prefix")) + ChatColor.translateAlternateColorCodes('&', ChatColor.translateAlternateColorCodes('&', " &6/live &a<stream platform>"))) + ""));
					} else {
						// The platform counts as known only when its enable key is set.
						if (getInstance().getConfig().isSet("platforms." + (commandArgs.length > (0) ? (commandArgs[0]) : (null)) + ".enable")) {
							// Only a Boolean true matches, because checkEquals falls back to
							// equals; a string value "true" would not.
							if (checkEquals(getInstance().getConfig().get("platforms." + (commandArgs.length > (0) ? (commandArgs[0]) : (null)) + ".enable"), true)) {
								// The link flag decides whether a second argument is required and
								// appended after messages.link.
								if (checkEquals(getInstance().getConfig().get("platforms." + (commandArgs.length > (0) ? (commandArgs[0]) : (null)) + ".link"), true)) {
									if (createList(commandArgs).size() < (2)) {
										commandSender.sendMessage(ChatColor.translateAlternateColorCodes('&', (String.valueOf(getInstance().getConfig().get("messages.prefix")) + ChatColor.translateAlternateColorCodes('&', ChatColor.translateAlternateColorCodes('&', " &6/live &a<stream platform> &b<link>"))) + ""));
									} else {
										// The prefix flag decides whether messages.prefix leads
										// the broadcast.
										if (checkEquals(getInstance().getConfig().get("platforms." + (commandArgs.length > (0) ? (commandArgs[0]) : (null)) + ".prefix"), true)) {
											Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', String.valueOf(getInstance().getConfig().get("messages.prefix")) + " " + String.valueOf(getInstance().getConfig().get("platforms." + (commandArgs.length > (0) ? (commandArgs[0]) : (null)) + ".message")).replace(String.valueOf("{player}"), String.valueOf(commandSender.getName())) + " " + String.valueOf(getInstance().getConfig().get("messages.link")) + " " + (commandArgs.length > (1) ? (commandArgs[1]) : (null))));
										} else {
											Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', String.valueOf(getInstance().getConfig().get("platforms." + (commandArgs.length > (0) ? (commandArgs[0]) : (null)) + ".message")).replace(String.valueOf("{player}"), String.valueOf(commandSender.getName())) + " " + String.valueOf(getInstance().getConfig().get("messages.link")) + " " + (commandArgs.length > (1) ? (commandArgs[1]) : (null))));
										}
									}
								} else {
									if (createList(commandArgs).size() < (1)) {
										commandSender.sendMessage(ChatColor.translateAlternateColorCodes('&', (String.valueOf(getInstance().getConfig().get("messages.prefix")) + ChatColor.translateAlternateColorCodes('&', ChatColor.translateAlternateColorCodes('&', " &6/live &a<stream platform>"))) + ""));
									} else {
										// Without a link only the platform message is sent,
										// prefixed or not, and every argument after the first is
										// ignored.
										if (checkEquals(getInstance().getConfig().get("platforms." + (commandArgs.length > (0) ? (commandArgs[0]) : (null)) + ".prefix"), true)) {
											Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', (String.valueOf(getInstance().getConfig().get("messages.prefix")) + " " + String.valueOf(getInstance().getConfig().get("platforms." + (commandArgs.length > (0) ? (commandArgs[0]) : (null)) + ".message")).replace(String.valueOf("{player}"), String.valueOf(commandSender.getName())) + "")) + "");
										} else {
											Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', String.valueOf(getInstance().getConfig().get("platforms." + (commandArgs.length > (0) ? (commandArgs[0]) : (null)) + ".message")).replace(String.valueOf("{player}"), String.valueOf(commandSender.getName()))));
										}
									}
								}
							} else {
								// Reached when the platform exists but its enable value is not
								// Boolean true.
								commandSender.sendMessage(ChatColor.translateAlternateColorCodes('&', (String.valueOf(getInstance().getConfig().get("messages.prefix")) + (String) (" " + String.valueOf(getInstance().getConfig().get("messages.disabled")))) + ""));
							}
						} else {
							commandSender.sendMessage(ChatColor.translateAlternateColorCodes('&', (String.valueOf(getInstance().getConfig().get("messages.prefix")) + (String) (" " + String.valueOf(getInstance().getConfig().get("messages.notexist")))) + ""));
						}
					}
				} else {
					commandSender.sendMessage(ChatColor.translateAlternateColorCodes('&', String.valueOf(getInstance().getConfig().get("messages.nopermission")) + ""));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

		// Returning true for any other command stops Bukkit from printing a usage message.
		return true;
	}

	public static void procedure(String procedure, List procedureArgs) throws Exception {
	}

	public static Object function(String function, List functionArgs) throws Exception {
		return null;
	}

	/**
	 * Returns a List passed in as the same object; arrays, including primitive ones, are read
	 * through reflection with boxing, collections are copied, iterators are drained, and any other
	 * value becomes a one-element list. obj must not be null, because getClass is called on it.
	 */
	public static List createList(Object obj) {
		if (obj instanceof List)
			return (List) obj;
		List list = new ArrayList();
		if (obj.getClass().isArray()) {
			int length = Array.getLength(obj);
			for (int i = 0; i < length; i++)
				list.add(Array.get(obj, i));
			return list;
		}
		if (obj instanceof Collection) {
			list.addAll((Collection) obj);
		} else if (obj instanceof Iterator) {
			((Iterator) obj).forEachRemaining(list::add);
		} else {
			list.add(obj);
		}
		return list;
	}

	/**
	 * Copies the resource at "/" + path inside the jar into the data folder only when the target
	 * is absent, so existing files are never overwritten; "lang/en.yml" would become
	 * <dataFolder>/lang/en.yml with its lang directory created. IOExceptions are printed, not
	 * thrown.
	 */
	public static void createResourceFile(String path) {
		Path file = getInstance().getDataFolder().toPath().resolve(path);
		if (Files.notExists(file))
			try {
				try (InputStream inputStream = PluginMain.class.getResourceAsStream("/" + path)) {
					Files.createDirectories(file.getParent());
					Files.copy(inputStream, file);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	public static PluginMain getInstance() {
		return _instance;
	}

	/**
	 * Looks the provider up once through the services manager and reuses the cached one
	 * afterwards, even if the registration later changes; if no Chat provider is registered,
	 * getRegistration returns null and this call throws.
	 */
	public static Chat getVaultChat() {
		if (vaultChat == null)
			vaultChat = Bukkit.getServicesManager().getRegistration(Chat.class).getProvider();
		return vaultChat;
	}

	public static Economy getVaultEconomy() {
		if (vaultEconomy == null)
			vaultEconomy = Bukkit.getServicesManager().getRegistration(Economy.class).getProvider();
		return vaultEconomy;
	}

	public static Permission getVaultPermission() {
		if (vaultPermission == null)
			vaultPermission = Bukkit.getServicesManager().getRegistration(Permission.class).getProvider();
		return vaultPermission;
	}

	/**
	 * A null on either side gives false, so two nulls are unequal. Two Numbers are compared by
	 * doubleValue, so Integer 1 and Double 1.0 match; anything else uses equals.
	 */
	public static boolean checkEquals(Object o1, Object o2) {
		if (o1 == null || o2 == null)
			return false;
		if (o1 instanceof Number && o2 instanceof Number) {
			if (((Number) o1).doubleValue() == ((Number) o2).doubleValue()) {
				return true;
			}
			return false;
		}
		return o1.equals(o2);
	}
}
