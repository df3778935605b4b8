//Stand-in for the BungeeCord proxy, which no reachable registry serves: only the proxy's part in MaintenanceMode's jobs.
//The API's real PluginManager loads the jars in ./plugins; the servers are named on the command line.
//Console: "join <player> <server> [permission...]" connects a player (created on first use), "end" or the end of input
//stops, any other line is a command of the console, which holds every permission.
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.*;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import net.md_5.bungee.api.*;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.ServerConnectEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class StandInProxy extends ProxyServer
{
	final Logger logger = Logger.getLogger("Proxy");
	final PluginManager pluginManager = new PluginManager(this);
	final Map<String, ServerInfo> servers = new LinkedHashMap<>();
	final Map<String, Player> players = new HashMap<>();
	final Player console = new Player("CONSOLE", null);
	
	public static void main(String[] args) throws Exception
	{
		//Print One Line A Log Record
		System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s: %5$s%6$s%n");
		
		//Start The Proxy With The Named Servers
		StandInProxy proxy = new StandInProxy();
		ProxyServer.setInstance(proxy);
		for(String name : args)
			proxy.servers.put(name, as(ServerInfo.class, proxy.new Info(name)));
		
		//Load And Enable The Plugins As The Proxy Does
		proxy.pluginManager.detectPlugins(proxy.getPluginsFolder());
		proxy.pluginManager.loadPlugins();
		proxy.pluginManager.enablePlugins();
		
		//Run Console Lines Until End
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for(String line; (line = in.readLine()) != null && !line.trim().equals("end"); )
		{
			String[] words = line.trim().split(" +");
			if(words[0].equals("join") && words.length > 2)
				proxy.join(words[1], words[2], Arrays.asList(words).subList(3, words.length));
			else if(!proxy.pluginManager.dispatchCommand(proxy.console.self, line))
				proxy.console.sendMessage("Command not found");
		}
		
		//Stop
		for(Plugin plugin : proxy.pluginManager.getPlugins())
			plugin.onDisable();
		System.exit(0);
	}
	
	//Connect A Player, Created On First Use
	void join(String name, String server, List<String> permissions)
	{
		if(servers.containsKey(server))
			players.computeIfAbsent(name, n -> new Player(n, new HashSet<>(permissions))).self.connect(servers.get(server));
		else
			console.sendMessage("No server " + server);
	}
	
	//Implement A Large Interface With The Public Methods Of A Small Object
	static <T> T as(Class<T> type, Object object)
	{
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{ type }, (proxy, method, args) ->
		{
			try
			{
				return object.getClass().getMethod(method.getName(), method.getParameterTypes()).invoke(object, args);
			}
			catch(NoSuchMethodException e)
			{
				throw new UnsupportedOperationException(method.getName());
			}
			catch(InvocationTargetException e)
			{
				throw e.getCause();
			}
		}));
	}
	
	//A Server: ServerInfo, And Server For A Player On It
	public class Info
	{
		final String name;
		Info(String name) { this.name = name; }
		public String getName() { return name; }
		public ServerInfo getInfo() { return servers.get(name); }
		/**
		 * Always true in this stub. BungeeCord refuses a restricted server to a sender without its
		 * bungeecord.server permission.
		 */
		public boolean canAccess(CommandSender sender) { return true; }
		public Collection<ProxiedPlayer> getPlayers() { return players.values().stream().filter(p -> name.equals(p.server)).map(p -> p.self).collect(Collectors.toList()); }
	}
	
	//The Console, Or A Player With Its Permissions
	public class Player
	{
		final String name;
		final Set<String> permissions;
		final ProxiedPlayer self = as(ProxiedPlayer.class, this);
		String server;
		Player(String name, Set<String> permissions) { this.name = name; this.permissions = permissions; }
		public String getName() { return name; }
		public boolean hasPermission(String permission) { return permissions == null || permissions.contains(permission); }
		public void sendMessage(String text) { System.out.println("[" + name + "] " + ChatColor.stripColor(text)); }
		public void sendMessage(BaseComponent... text) { sendMessage(BaseComponent.toLegacyText(text)); }
		public Server getServer() { return server == null ? null : as(Server.class, new Info(server)); }
		
		//Move To The Event's Target Unless A Listener Cancelled It
		public void connect(ServerInfo target)
		{
			// The player moves at once, in this thread. BungeeCord connects over the network and
			// changes the player's server only after the target server answers.
			ServerConnectEvent event = pluginManager.callEvent(new ServerConnectEvent(self, target, ServerConnectEvent.Reason.PLUGIN));
			if(event.isCancelled())
				return;
			server = event.getTarget().getName();
			System.out.println(name + " moved to " + server);
		}
		
		public void disconnect(BaseComponent... reason)
		{
			players.remove(name);
			System.out.println(name + " disconnected: " + ChatColor.stripColor(BaseComponent.toLegacyText(reason)));
		}
	}
	
	public Logger getLogger() { return logger; }
	public PluginManager getPluginManager() { return pluginManager; }
	public File getPluginsFolder() { return new File("plugins"); }
	public Map<String, ServerInfo> getServers() { return servers; }
	public ServerInfo getServerInfo(String name) { return servers.get(name); }
	public Collection<String> getDisabledCommands() { return Collections.emptyList(); }
	public ProxyConfig getConfig() { return as(ProxyConfig.class, new Object() { public boolean isLogCommands() { return false; } }); }
	public CommandSender getConsole() { return console.self; }
	
	//Not Called By This Plugin's Jobs
	static <T> T no() { throw new UnsupportedOperationException(); }
	public String getName() { return no(); }
	public String getVersion() { return no(); }
	public String getTranslation(String name, Object... args) { return no(); }
	public Collection<ProxiedPlayer> getPlayers() { return no(); }
	public ProxiedPlayer getPlayer(String name) { return no(); }
	public ProxiedPlayer getPlayer(UUID uuid) { return no(); }
	public ConfigurationAdapter getConfigurationAdapter() { return no(); }
	public void setConfigurationAdapter(ConfigurationAdapter adapter) { no(); }
	public ReconnectHandler getReconnectHandler() { return no(); }
	public void setReconnectHandler(ReconnectHandler handler) { no(); }
	public void stop() { no(); }
	public void stop(String reason) { no(); }
	public void registerChannel(String channel) { no(); }
	public void unregisterChannel(String channel) { no(); }
	public Collection<String> getChannels() { return no(); }
	public String getGameVersion() { return no(); }
	public int getProtocolVersion() { return no(); }
	public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { return no(); }
	public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { return no(); }
	public TaskScheduler getScheduler() { return no(); }
	public int getOnlineCount() { return no(); }
	public void broadcast(String message) { no(); }
	public void broadcast(BaseComponent... message) { no(); }
	public void broadcast(BaseComponent message) { no(); }
	public Collection<ProxiedPlayer> matchPlayer(String name) { return no(); }
	public Title createTitle() { return no(); }
	public ProxyServer.Unsafe unsafe() { return no(); }
}
