package com.garlazo.maintenancemode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;

import net.cubespace.Yamler.Config.InvalidConfigurationException;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ServerConnectEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.event.EventHandler;

/**
 * Proxy plugin that also listens for its own events. A server is "enabled" while it is in
 * maintenance mode.
 */
public class MaintenanceMode extends Plugin implements Listener 
{
	//Modifiable List With All Server Information
	List<ServerInfo> servers;
	
	//List of Fallbacks
	List<String> fallbacks;
	
	//List Of All Enabled Servers
	HashMap<String, Boolean> enabledServers;
	
	//Configuration
	MaintenanceModeConfig config;
	
	//Command Handler
	MaintenanceModeCommand mmCommand;
	
	//Random Creator
	Random random;
	
	@Override
	public void onEnable()
	{
		//Log Activation
		this.getLogger().info("=====| Maintenance Mode Activated! |=====");
		
		//Setup Config
		config = new MaintenanceModeConfig(this);

		//Initiate Instances
		servers = new ArrayList<ServerInfo>(ProxyServer.getInstance().getServers().values());
		// Keys are exact server names and lookups are case-sensitive, unlike findServer. A missing
		// key counts as not in maintenance.
		enabledServers = new HashMap<String, Boolean>();
		mmCommand = new MaintenanceModeCommand(this);
		this.getProxy().getPluginManager().registerCommand(this, mmCommand);
		this.getProxy().getPluginManager().registerListener(this, this);
		random = new Random();
		
		//Get All Fallback Servers.
		fallbacks = config.getFallbackServers();
		
		//Populate Currently Enabled Servers
		for(String s : config.getEnabledServers())
			enable(s);
		
		//Alias Check
		if(this.getProxy().getServerInfo("all") != null)
		{
			// A real server named "all" would otherwise be shadowed by the all-servers keyword, so
			// the keyword becomes "@a" instead.
			getLogger().log(Level.WARNING, "You have a server labeled 'all'! Inorder to modify all servers at one use @a instead.");
			MaintenanceModeCommand.allCommand = "@a";
		}
	}
	
	@Override
	public void onDisable()
	{
		//Log Disable
		this.getLogger().info("=====| Maintenance Mode Disabled! |=====");
	}
	
	@EventHandler
	public void onServerConnect(ServerConnectEvent e)
	{
		//Check If The Server They Are Trying To Connect To Is In Maintenance Mode
		if(!isEnabled(e.getTarget().getName()) || e.getPlayer().hasPermission("MaintenanceMode.bypass." + e.getTarget().getName()))
			return;
		
		//Send Join Message And Cancel Event
		sendMessage(e.getPlayer(), getConfig().getJoinMessage().replace("%server%", e.getTarget().getName()));
		// Cancelling keeps the player where they are. A player with no current server is on the
		// initial join and needs another destination.
		e.setCancelled(true);
		
		//Disconnect If Neccessary
		if(e.getPlayer().getServer() == null)
			if(!kickPlayer(e.getPlayer()))
				e.getPlayer().disconnect(new ComponentBuilder("Unable to reach fallback servers!").create());
	}
	
	//Get Server List
	public List<ServerInfo> getServers() { return servers; }
	
	//Get Fallback Servers
	public List<String> getFallBacks() { return fallbacks; }
	
	//Get Config
	public MaintenanceModeConfig getConfig() { return config; }
	
	//Kick All Players Not Able To Join Server
	public void kickPlayers(ServerInfo server)
	{
		// Players with the per-server bypass permission stay. The rest are moved to a fallback or
		// disconnected if none can be reached.
		for(ProxiedPlayer p : server.getPlayers())
			if(!p.hasPermission("MaintenanceMode.bypass." + server.getName()))
				if(!kickPlayer(p))
				{
					p.disconnect(new ComponentBuilder("Unable to reach fallback servers!").create());
				}
				else
					this.sendMessage(p, config.getKickMessage().replace("%server%", server.getName()));
	}
	
	//Kick A Player
	public boolean kickPlayer(ProxiedPlayer player)
	{
		//Determine If There Is A Home
		if(fallbacks.size() == 0)
			return false;
		
		//Send Player To A Home Server
		boolean foundHome = false;
		// At most 11 random picks (index 0 to 10), drawn with replacement, so a usable fallback
		// can be missed.
		for(int index = 0; !foundHome && index <= 10; index++)
		{
			//Find New Server In List
			ServerInfo newServer = getRandomServer();
			
			//Check If They Are Able To Join That Server
			if(newServer != null && newServer.canAccess(player) && (isDisabled(newServer.getName()) || player.hasPermission("MaintenanceMode.bypass." + newServer.getName()))){
				//Connect
				player.connect(newServer);
				// True means a connect was issued, not that it completed.
				return true;
			}
		}
		
		// Every pick was unknown, inaccessible, or in maintenance without a bypass.
		return false;
	}
	
	//Get A Random Fallback Server
	public ServerInfo getRandomServer() { return findServer(fallbacks.get(random.nextInt(fallbacks.size()))); }
	
	//Reload Plugin
	public boolean reloadPlugin()
	{
		//Setup Return Value
		boolean success = true;
		
		//Reload Config
		try {
			// A failed reload still re-registers the command and re-reads fallbacks from whatever
			// the config holds.
			this.getConfig().reload();
		} catch (InvalidConfigurationException e) {
			e.printStackTrace();
			success = false;
		}
		
		//Reload Command Module
		this.getProxy().getPluginManager().unregisterCommand(mmCommand);
		this.getProxy().getPluginManager().registerCommand(this, mmCommand);
		
		//Reload Fallbacks
		fallbacks = config.getFallbackServers();
		
		return success;
	}
	
	//Check If Server Is Disabled.
	public boolean isDisabled(String name)
	{
		// Always the negation of isEnabled.
		if(enabledServers.containsKey(name) && enabledServers.get(name))
			return false;
		else
			return true;
	}
	
	//Check If Server Is Enabled
	public boolean isEnabled(String name)
	{
		if(enabledServers.containsKey(name) && enabledServers.get(name))
			return true;
		else
			return false;
	}
	
	//Disables A Server.
	public boolean disable(String name)
	{
		// Only names already in the map can be disabled, so an unknown name returns false. Entries
		// are set to false, never removed.
		if(enabledServers.containsKey(name))
		{
			enabledServers.put(name, false);
			
			if(!enabledServers.get(name))
				return true;
		}
		return false;
	}
	
	//Enables A Server.
	public boolean enable(String name)
	{
		// Always returns true, even for names with no matching proxy server.
		enabledServers.put(name, true);
		
		if(enabledServers.containsKey(name) && enabledServers.get(name))
			return true;
		return false;
	}
	
	//Get a list of all enabled servers.
	public List<String> getEnabledServers()
	{
		// Follows the order of the proxy's server list. Enabled names that match no proxy server
		// are left out.
		List<String> serverlist = new ArrayList<String>();
		
		for(ServerInfo info : servers)
			if(enabledServers.containsKey(info.getName()) && enabledServers.get(info.getName()))
				serverlist.add(info.getName());
		
		return serverlist;
	}


	
	
	//Find a server!
	public ServerInfo findServer(String name)
	{
		// Case-insensitive. Returns the first match, or null.
		for(ServerInfo server : servers)
			if(server.getName().equalsIgnoreCase(name))
				return server;
		
		return null;
	}
	
	//Send A Message
	public void sendMessage(CommandSender sender, String s){ sender.sendMessage(new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', s)).create()); }
}
