// Stand-in for Vault's Permission service: asks the sender itself.
package net.milkbowl.vault.permission;

import org.bukkit.command.CommandSender;

/**
 * Declares no abstract methods, unlike Vault's Permission, so an empty subclass compiles.
 */
public abstract class Permission {
	public boolean has(CommandSender sender, String permission) {
		return sender.hasPermission(permission);
	}
}
