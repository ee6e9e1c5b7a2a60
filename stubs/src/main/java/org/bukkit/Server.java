// Stand-in for Bukkit's Server interface: the members that Bukkit's static calls hand on to.
package org.bukkit;

import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;

public interface Server {
	PluginManager getPluginManager();

	ServicesManager getServicesManager();

	int broadcastMessage(String message);
}
