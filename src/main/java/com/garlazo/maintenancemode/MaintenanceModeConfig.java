/*
 * Holds the plugin's YAML settings. The file path and header must be set before init() loads or
 * creates config.yml, after which the annotated fields hold the file's values or the defaults
 * shown. Getters hand out the live lists, so addServer and removeServer change what a later save()
 * writes.
 */
package com.garlazo.maintenancemode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.cubespace.Yamler.Config.Comment;
import net.cubespace.Yamler.Config.Config;
import net.cubespace.Yamler.Config.InvalidConfigurationException;
import net.md_5.bungee.api.plugin.Plugin;

public class MaintenanceModeConfig extends Config
{
	
	public MaintenanceModeConfig(Plugin plugin)
	{
		CONFIG_FILE = new File(plugin.getDataFolder(), "config.yml");
		CONFIG_HEADER = new String[]{"The configuration for MaintenanceMode V1.1" } ;
		
		// A load failure is only printed, so construction still completes with whatever values the
		// fields hold.
		try {
			this.init();
		} catch (InvalidConfigurationException e) {
			e.printStackTrace();
		}
	}
	

	@Comment("Prefix for all announcments through Maintenance Mode.")
	private String announcePrefix = "[&eMaintenance Mode&r] ";
	
	@Comment("The kick message to be sent to the player.")
	private String onKick = "&cYou have been kicked for server maintenance.";
	
	@Comment("The message delivered when a player trys to join during maintenance.")
	private String onJoin = "&b%server%&4 is undergoing maintenance. Please try again later.";
	
	@Comment("The server(s) players will be kicked to.")
	private List<String> fallbackServers = new ArrayList<String>();
	
	@Comment("List of servers in maintenance mode.")
	private List<String> enabledServers = new ArrayList<String>();
	
	//Get A Prefix.
	public String getPrefix() { return announcePrefix; }
	
	//Get A Kick Message.
	public String getKickMessage() { return onKick; }
	
	//Get A Join Message.
	public String getJoinMessage() { return onJoin; }
	
	//Get A List Of All Fallbacks.
	public List<String> getFallbackServers() { return fallbackServers; }
	
	//Get A List Of Servers Currently Under Maintenance
	public List<String> getEnabledServers() { return enabledServers; }
	
	//Add Server To Enabled List
	public void addServer(String name){
		// Guarded so repeated enables never add duplicate entries to the file.
		if(!enabledServers.contains(name))
			enabledServers.add(name);
	}
	
	//Remove Server From Enabled List
	public void removeServer(String name){
		// remove(Object) drops the first matching entry; names must match exactly, including case.
		if(enabledServers.contains(name))
			enabledServers.remove(name);
	}

}
