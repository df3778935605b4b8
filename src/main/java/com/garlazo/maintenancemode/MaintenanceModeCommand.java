/*
 * Handles the /MaintenanceMode command (aliases mm and maintenance, permission
 * MaintenanceMode.use) and picks an action by argument count. One argument reloads or lists, two
 * turn maintenance on or off for one server or every non-fallback server, and three or more
 * broadcast a message. Switching goes through activateServer, which updates the plugin's in-memory
 * state, saves the enabled list through the config and, when enabling, moves players off.
 */
package com.garlazo.maintenancemode;

import java.util.ArrayList;
import java.util.List;

import net.cubespace.Yamler.Config.InvalidConfigurationException;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class MaintenanceModeCommand extends Command {

	public MaintenanceMode plugin;
	public static String allCommand = "all";
	
	public MaintenanceModeCommand(MaintenanceMode plugin)
	{
		super("MaintenanceMode", "MaintenanceMode.use", "mm", "maintenance");
		this.plugin = plugin;
	}
	
	@Override
	public void execute(CommandSender sender, String[] args) {
		
		//Return Info
		if(args.length == 1){
			//Reload Command
			if (args[0].equalsIgnoreCase("reload"))
			{
				if(plugin.reloadPlugin())
					sendMessage(sender, "&aReloaded Maintenance Mode!");
				else
					sendMessage(sender, "&cError reloading config.");
				return;
			}
			
			//List Command
			if(args[0].equalsIgnoreCase("list"))
			{
				List<String> list = plugin.getEnabledServers();
				sendMessage(sender, "=====[&eMaintenance Mode&r]=====");
				if(list.size() != 0)
					for(String s : list)
						sendMessage(sender, "&b" + s + "&r: &aEnabled.");
				else
					sendMessage(sender, "&cThere are currently no servers enabled.");
				return;
			}
		}
		
		//All Servers Other Than Fallback
		if(args.length == 2){
			ArrayList<ServerInfo> ServerList = new ArrayList<ServerInfo>();    //Servers To modify
			if(args[0].equalsIgnoreCase(allCommand)){
				List<String> fallbacks = plugin.getFallBacks();
				List<ServerInfo> servers = plugin.getServers();
				// Fallbacks are left out so players on the switched servers still have somewhere
				// to go; this contains check is case-sensitive, unlike findServer.
				for(ServerInfo ser : servers)
					if(!fallbacks.contains(ser.getName()))
						ServerList.add(ser);
			}else{
				ServerInfo server = plugin.findServer(args[0]);
				if(server == null)
				{
					sendMessage(sender, "&cUnable to find specified server!");
					return;
				}
				ServerList.add(server);
			}
			
			
			// An action word other than enable or disable matches neither branch, so the loop ends
			// with no message.
			for(ServerInfo info : ServerList)
			{
				//Enable Maintenance Mode
				if(args[1].equalsIgnoreCase("enable"))
				{
					if(activateServer(info, true))
						sendMessage(sender, "&aServer " + info.getName() + " has entered maintenance mode.");
					else
						sendMessage(sender, "&cUnable to enter maintenance mode.");
					continue;
				}
			
				//Disable Maintenance Mode
				if(args[1].equalsIgnoreCase("disable"))
				{
					if(activateServer(info, false))
						sendMessage(sender, "&aServer " + info.getName() + " has left maintenance mode.");
					else
						sendMessage(sender, "&cUnable to leave maintenance mode.");
				}
			}
			return;
		}
		
		//Send Announcement To All Players On A Server
		if(args.length > 2){
			ServerInfo info = plugin.findServer(args[0]);
			if(info == null)
			{
				sendMessage(sender, "&cUnable to find specified server!");
				return;
			}
			
			// Words from index 2 on are joined with a trailing space each, so "/mm lobby say Back
			// soon" sends the prefix plus "Back soon "; args[1] is never read.
			String message = "";
			int i = 0;
			for(String s : args)
			{
				if(i >= 2)
					message += s + " ";
				
				i++;
			}
			
			for(ProxiedPlayer p : info.getPlayers())
				sendMessage(p, plugin.getConfig().getPrefix() + message);
			return;
		}
		
		//Plugin Info
		sendMessage(sender, "&aMaintenance Mode V1.0 by Jonquil88");
		// Reached with no arguments and with any single argument other than reload or list.
		sendMessage(sender, "&cUsage: /mm <server> <enable|disable|announce|list>");
		
	}
	
	/**
	 * Returns whether the in-memory state changed: enabling always succeeds because enable stores
	 * true before checking, while disabling fails for a server never enabled. A failed save is
	 * only printed, and true is still returned.
	 */
	public boolean activateServer(ServerInfo server, boolean active)
	{
		//Enabling Server
		if(active){
			if(plugin.enable(server.getName())){
				//Add to config.
				plugin.config.addServer(server.getName());
				try {
					plugin.config.save();
				} catch (InvalidConfigurationException e) {
					e.printStackTrace();
				}
				plugin.kickPlayers(server);
				return true;
			}
		}
		else if(plugin.disable(server.getName())){
			plugin.config.removeServer(server.getName());
			try {
				plugin.config.save();
			} catch (InvalidConfigurationException e) {
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}
	
	//Send A Message
	public void sendMessage(CommandSender sender, String s){ plugin.sendMessage(sender, s); }

}
