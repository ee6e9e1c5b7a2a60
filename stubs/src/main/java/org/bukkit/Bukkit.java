// Stand-in for Bukkit's static access to the running server; the stand-in server sets it.
package org.bukkit;

import org.bukkit.plugin.ServicesManager;

public final class Bukkit {
	private static Server server;

	public static Server getServer() {
		return server;
	}

	/**
	 * Replaces any earlier server, whereas Bukkit throws once a server is set.
	 */
	public static void setServer(Server server) {
		Bukkit.server = server;
	}

	public static int broadcastMessage(String message) {
		return server.broadcastMessage(message);
	}

	public static ServicesManager getServicesManager() {
		return server.getServicesManager();
	}
}
