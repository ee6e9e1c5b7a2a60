// Stand-in for Bukkit's ServicesManager: the look-up of a registered service.
package org.bukkit.plugin;

public interface ServicesManager {
	<T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
