// Stand-in for Bukkit's Player: a sender who is a player online.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
}
