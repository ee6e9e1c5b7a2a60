// Stand-in for Bukkit's Plugin interface, which JavaPlugin implements.
package org.bukkit.plugin;

public interface Plugin {
}
