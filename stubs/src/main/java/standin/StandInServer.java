// The stand-in server: loads a plug-in jar as a Bukkit server does, enables it, passes typed commands to it and disables it.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, ServicesManager {
	public final List<Listener> listeners = new ArrayList<>();
	private final Map<Class<?>, RegisteredServiceProvider<?>> services = new HashMap<>();
	private final Map<String, CommandSender> senders = new HashMap<>();
	private final File folder;
	private final PrintStream out;
	private final YamlConfiguration permissions;
	private Set<String> commands;
	private JavaPlugin plugin;

	public StandInServer(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		permissions = YamlConfiguration.loadConfiguration(new File(folder, "permissions.yml"));
		register(Permission.class, new Permission() {
		});
		Bukkit.setServer(this);
	}

	@SuppressWarnings("unchecked")
	public JavaPlugin load(File file) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, getClass().getClassLoader());
		Map<String, Object> description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new Yaml().load(in);
		}
		commands = ((Map<String, Object>) description.get("commands")).keySet();
		String name = (String) description.get("name");
		plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		File dataFolder = new File(folder, "plugins/" + name);
		dataFolder.getParentFile().mkdirs();
		plugin.init(this, dataFolder, name);
		plugin.getLogger().addHandler(new Handler() {
			@Override
			public void publish(LogRecord logRecord) {
				out.println("[" + logRecord.getLevel() + "] " + logRecord.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		return plugin;
	}

	/** Runs one typed line, "<sender> <command> [args...]"; the sender "console" holds every permission. */
	public void dispatch(String line) {
		String[] words = line.trim().split("\\s+");
		if (words.length < 2)
			return;
		CommandSender sender = senders.computeIfAbsent(words[0], name -> name.equals("console") ? new Sender(name) : new OnlinePlayer(name));
		String name = words[1].toLowerCase(Locale.ROOT);
		// Only command names listed in plugin.yml match here; aliases declared there are ignored,
		// unlike Bukkit.
		if (!commands.contains(name)) {
			sender.sendMessage("Unknown command");
			return;
		}
		// The command's plugin.yml permission is not checked and the result of onCommand is
		// ignored, whereas Bukkit checks the permission first and sends the command's usage text
		// when onCommand returns false.
		plugin.onCommand(sender, new Command(name) {
		}, words[1], Arrays.copyOfRange(words, 2, words.length));
	}

	public <T> void register(Class<T> service, T provider) {
		services.put(service, new RegisteredServiceProvider<>(provider));
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		return (RegisteredServiceProvider<T>) services.get(service);
	}

	@Override
	public PluginManager getPluginManager() {
		return this;
	}

	@Override
	public ServicesManager getServicesManager() {
		return this;
	}

	@Override
	public int broadcastMessage(String message) {
		out.println("[broadcast] " + message);
		// Returns the number of distinct senders seen so far, console included, whereas Bukkit
		// counts the online recipients of the message.
		return senders.size();
	}

	@Override
	public void registerEvents(Listener listener, Plugin plugin) {
		listeners.add(listener);
	}

	private class Sender implements CommandSender {
		private final String name;

		Sender(String name) {
			this.name = name;
		}

		@Override
		public void sendMessage(String message) {
			out.println("[" + name + "] " + message);
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public boolean hasPermission(String node) {
			return true;
		}
	}

	private class OnlinePlayer extends Sender implements Player {
		OnlinePlayer(String name) {
			super(name);
		}

		@Override
		public boolean hasPermission(String node) {
			return permissions.get(getName()) instanceof List<?> nodes && nodes.contains(node);
		}
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new File("."), new PrintStream(System.out, true, StandardCharsets.UTF_8));
		JavaPlugin plugin = server.load(new File(args[0]));
		plugin.setEnabled(true);
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = input.readLine()) != null;)
			server.dispatch(line);
		plugin.setEnabled(false);
		System.exit(0);
	}
}
