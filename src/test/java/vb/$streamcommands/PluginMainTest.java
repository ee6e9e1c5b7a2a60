/*
 * Runs the plug-in's main class end to end against a StandInServer rooted in a fresh temporary
 * folder, whose permissions.yml gives the senders admin, streamer and twitcher their permission
 * nodes while nobody gets none and console holds all. Each test starts with the compiled classes
 * loaded from target/classes and the plug-in enabled. Commands are typed through run as "<sender>
 * <command> args" lines, and the printed replies, broadcasts and log lines are compared as text.
 * edit changes config.yml on disk between commands, and the last four tests call PluginMain's
 * static helpers directly.
 */
package vb.$streamcommands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

class PluginMainTest {
	/**
	 * JUnit gives each test a new temporary folder that serves as the server root, so the
	 * plug-in's data lands in plugins/StreamCommands below it.
	 */
	@TempDir
	Path folder;
	/**
	 * Collects everything the server prints, with each line tagged by sender name, "[broadcast]"
	 * or log level.
	 */
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private StandInServer server;
	private PluginMain plugin;
	private Path configFile;

	@BeforeEach
	void start() throws Exception {
		// The file must exist before the server is built, because its constructor reads it once; a
		// sender missing from it, such as nobody, has no permission at all.
		Files.writeString(folder.resolve("permissions.yml"), "admin: [streamcommands.admin]\nstreamer: [streamcommands.live]\ntwitcher: [streamcommands.live.twitch]\n");
		server = new StandInServer(folder.toFile(), new PrintStream(output, true, StandardCharsets.UTF_8));
		// The plug-in's plugin.yml and classes must already be compiled into target/classes.
		plugin = (PluginMain) server.load(new File("target/classes"));
		// Enabling writes config.yml, which edit and the later assertions rely on.
		plugin.setEnabled(true);
		configFile = folder.resolve("plugins/StreamCommands/config.yml");
	}

	/**
	 * Clears the buffer first, so the result holds only the output of this batch of lines.
	 */
	private String run(String... lines) {
		output.reset();
		for (String line : lines)
			server.dispatch(line);
		return output.toString(StandardCharsets.UTF_8);
	}

	/**
	 * Adds the trailing newline that println leaves after the last line.
	 */
	private static String lines(String... lines) {
		return String.join("\n", lines) + "\n";
	}

	/**
	 * Loads, changes and saves the whole file, so the plug-in sees the new value only when it
	 * reads config.yml again.
	 */
	private void edit(String path, Object value) throws IOException {
		YamlConfiguration config = YamlConfiguration.loadConfiguration(configFile.toFile());
		config.set(path, value);
		config.save(configFile.toFile());
	}

	@Test
	void liveAnswersTheSenderWhenNothingIsBroadcast() throws IOException {
		edit("platforms.youtube.enable", false);
		assertEquals(lines("[nobody] §cYou do not have permission.", "[streamer] §5[Live] §6/live §a<stream platform>",
				"[streamer] §5[Live] §cThis platform does not exist.", "[streamer] §5[Live] §cPlatform disabled.",
				"[streamer] §5[Live] §6/live §a<stream platform> §b<link>"),
				run("nobody live twitch", "streamer live", "streamer live kick", "streamer live youtube", "streamer live twitch"));
	}

	@Test
	void liveBroadcastsThePlatformMessage() {
		// twitcher holds only streamcommands.live.twitch and still broadcasts; the YouTube message
		// carries no "[Live]" prefix, and its extra argument "x" is not shown.
		assertEquals(lines("[broadcast] §5[Live] §dtwitcher is live on Twitch! §7Watch: https://t.tv/x", "[broadcast] §cstreamer is live on YouTube!"),
				run("twitcher live twitch https://t.tv/x", "streamer live youtube x"));
	}

	@Test
	void liveBroadcastPrefixFollowsTheConfig() throws IOException {
		// Swapping both prefix flags moves the "§5[Live] " prefix from the Twitch broadcast to the
		// YouTube one.
		edit("platforms.twitch.prefix", false);
		edit("platforms.youtube.prefix", true);
		assertEquals(lines("[broadcast] §dstreamer is live on Twitch! §7Watch: x", "[broadcast] §5[Live] §cstreamer is live on YouTube!"),
				run("streamer live twitch x", "streamer live youtube"));
	}

	@Test
	void liveadminAnswersUsageUnknownPlatformAndNoPermission() {
		// A bare liveadmin gives three usage lines, while a platform command without the switch
		// gives only the one usage line.
		assertEquals(lines("[admin] §5[Live] §6/liveadmin", "[admin] §6reload", "[admin] §6platform §b<platform> <enable/disable>",
				"[admin] §5[Live] §6platform §b<platform> <enable/disable>", "[admin] §cThis platform does not exist.", "[nobody] §cYou do not have permission."),
				run("admin liveadmin", "admin liveadmin platform twitch", "admin liveadmin platform kick enable", "nobody liveadmin reload"));
	}

	@Test
	void liveadminReloadFromTheConsoleReadsTheEditedFile() throws IOException {
		run("streamer live youtube");
		edit("platforms.youtube.message", "&c{player} streams!");
		// The reload answers the console and also logs who asked, and the next live broadcast uses
		// the edited message.
		assertEquals(lines("[console] §5[Live] §2Plugin config reloaded", "[INFO] [StreamCommands] Plugin config reloaded by console", "[broadcast] §cstreamer streams!"),
				run("console liveadmin reload", "streamer live youtube"));
	}

	@Test
	void liveadminPlatformSwitchIsSavedAndFollowedByLive() {
		// Disabling is written to config.yml and takes effect on the very next live command.
		assertEquals(lines("[admin] §5[Live] §cPlatform disabled.", "[streamer] §5[Live] §cPlatform disabled."), run("admin liveadmin platform twitch disable", "streamer live twitch x"));
		assertEquals(false, YamlConfiguration.loadConfiguration(configFile.toFile()).get("platforms.twitch.enable"));
		assertEquals(lines("[admin] §5[Live] §aPlatform enabled."), run("admin liveadmin platform twitch enable"));
		assertEquals(true, YamlConfiguration.loadConfiguration(configFile.toFile()).get("platforms.twitch.enable"));
	}

	@Test
	void enableSavesConfigStartsMetricsAndRegistersListener() {
		// config.yml is the only file in the data folder, the bStats file lies in the plugins
		// folder next to it, and the plug-in registered itself as the only listener.
		assertEquals(Set.of("config.yml"), Set.of(configFile.getParent().toFile().list()));
		assertTrue(Files.isRegularFile(folder.resolve("plugins/bStats/config.yml")));
		assertEquals(List.of(plugin), server.listeners);
		assertTrue(output.toString(StandardCharsets.UTF_8).endsWith("[INFO] [StreamCommands] Plugin enabled!\n"));
	}

	@Test
	void disableLogs() {
		// Drops the output of enabling so that only the disable log remains.
		output.reset();
		plugin.setEnabled(false);
		assertEquals("[INFO] [StreamCommands] Plugin disabled!\n", output.toString(StandardCharsets.UTF_8));
	}

	@Test
	void createListKeepsListsAndCopiesOrWrapsTheRest() {
		// A List comes back as the same instance; an array, a Set or an Iterator is copied into a
		// list, and any other object becomes a one-element list.
		List<String> list = Arrays.asList("a", "b");
		assertSame(list, PluginMain.createList(list));
		assertEquals(list, PluginMain.createList(new String[] { "a", "b" }));
		assertEquals(List.of("a"), PluginMain.createList(Set.of("a")));
		assertEquals(list, PluginMain.createList(list.iterator()));
		assertEquals(List.of(7), PluginMain.createList(7));
	}

	@Test
	void checkEqualsComparesNumbersByValueAndNullsAsUnequal() {
		// 1 and 1.0 compare equal by numeric value, the string "true" differs from the Boolean
		// true, and two nulls count as unequal.
		assertTrue(PluginMain.checkEquals(1, 1.0));
		assertTrue(PluginMain.checkEquals(1L, 1));
		assertFalse(PluginMain.checkEquals(1, 2));
		assertFalse(PluginMain.checkEquals("true", true));
		assertFalse(PluginMain.checkEquals(null, null));
	}

	@Test
	void createResourceFileCopiesOnceAndKeepsEdits() throws IOException {
		// Removing the config written during enable lets the first call be seen copying the
		// bundled file; the second call leaves the edited text alone.
		Files.delete(configFile);
		PluginMain.createResourceFile("config.yml");
		assertEquals(Files.readString(Path.of("target/classes/config.yml")), Files.readString(configFile));
		Files.writeString(configFile, "edited");
		PluginMain.createResourceFile("config.yml");
		assertEquals("edited", Files.readString(configFile));
	}

	@Test
	void vaultLookupsFindTheRegisteredProviderThenKeepIt() {
		Chat chat = new Chat() {
		};
		Economy economy = new Economy() {
		};
		Permission permission = new Permission() {
		};
		// The fields are static, so they keep values from earlier tests unless they are cleared
		// here.
		PluginMain.vaultChat = null;
		PluginMain.vaultEconomy = null;
		PluginMain.vaultPermission = null;
		server.register(Chat.class, chat);
		server.register(Economy.class, economy);
		server.register(Permission.class, permission);
		assertSame(chat, PluginMain.getVaultChat());
		assertSame(economy, PluginMain.getVaultEconomy());
		assertSame(permission, PluginMain.getVaultPermission());
		// Once the providers are replaced with null, the getters still return the first instances,
		// showing that each lookup result is kept.
		server.register(Chat.class, null);
		server.register(Economy.class, null);
		server.register(Permission.class, null);
		assertSame(chat, PluginMain.getVaultChat());
		assertSame(economy, PluginMain.getVaultEconomy());
		assertSame(permission, PluginMain.getVaultPermission());
	}
}
