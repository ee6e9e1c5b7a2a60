// Stand-in for Vault's Economy service.
package net.milkbowl.vault.economy;

/**
 * Declares no methods, unlike Vault's Economy, so an empty anonymous class implements it.
 */
public interface Economy {
}
