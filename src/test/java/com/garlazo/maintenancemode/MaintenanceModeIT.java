/*
 * Integration tests that copy the built plugin jar into a temporary plugins folder, launch
 * StandInProxy as a separate java process with the servers lobby, a chosen middle server and hub,
 * and drive it by writing console lines to its standard input. Each test closes that input to make
 * the proxy stop, collects everything it printed, and asserts on that text and on the config.yml
 * the plugin leaves behind. The temporary folder is the process's working directory, so a config
 * written before a Proxy is built is the one the plugin loads.
 */
package com.garlazo.maintenancemode;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.*;
import java.nio.file.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

//Runs the built jar in the stand-in proxy, as README starts it
class MaintenanceModeIT
{
	/**
	 * Each test gets a new directory, but successive runs within one test share it, so a later run
	 * sees what an earlier one saved, as enableMovesPlayersWithoutBypassAndIsKept relies on.
	 */
	@TempDir
	Path folder;
	
	//The Stand-In Proxy With The Servers lobby, middle And hub
	class Proxy
	{
		final BufferedReader output;
		final PrintWriter input;
		
		Proxy(String middle, String... lines) throws IOException
		{
			Files.createDirectories(folder.resolve("plugins"));
			// REPLACE_EXISTING lets a test start a second Proxy in the same folder; without it the
			// second copy throws FileAlreadyExistsException.
			Files.copy(Paths.get("target/MaintenanceMode.jar"), folder.resolve("plugins/MaintenanceMode.jar"), StandardCopyOption.REPLACE_EXISTING);
			Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", new File("target/lib/*").getAbsolutePath(), new File("stubs/proxy/StandInProxy.java").getAbsolutePath(), "lobby", middle, "hub").directory(folder.toFile()).redirectErrorStream(true).start();
			output = new BufferedReader(new InputStreamReader(process.getInputStream()));
			// Autoflush sends each line at once, which reloadReadsChangedConfig needs because it
			// reads output before ending input.
			input = new PrintWriter(process.getOutputStream(), true);
			for(String line : lines)
				input.println(line);
		}
		
		//What It Prints Up To A Line Holding The Text, Or To Its End
		String read(String text) throws IOException
		{
			StringBuilder read = new StringBuilder();
			// The matching line is consumed but not returned; for example, read("alice moved to
			// lobby") returns only the lines printed before it, and reading stops at end of stream
			// if no line matches.
			for(String line; (line = output.readLine()) != null && !line.contains(text); )
				read.append(line).append("\n");
			return read.toString();
		}
		
		//Send The Last Lines And Stop
		String end(String... lines) throws IOException
		{
			for(String line : lines)
				input.println(line);
			// Closing input gives the proxy end of input, so it disables the plugins and exits.
			input.close();
			// No output line contains a NUL character, so this reads everything up to the end of
			// the stream.
			return read("\0");
		}
	}
	
	String run(String... lines) throws IOException { return new Proxy("survival").end(lines); }
	
	Path config() { return folder.resolve("plugins/MaintenanceMode/config.yml"); }
	
	void config(String yaml) throws IOException
	{
		Files.createDirectories(config().getParent());
		Files.write(config(), yaml.getBytes());
	}
	
	void has(String out, String... texts)
	{
		for(String text : texts)
			assertTrue(out.contains(text), out);
	}
	
	@Test
	void loadsWithDefaultConfigAndDisables() throws IOException
	{
		has(run(), "Maintenance Mode Activated!", "Maintenance Mode Disabled!");
		has(new String(Files.readAllBytes(config())), "# The configuration for MaintenanceMode V1.1", "# The kick message to be sent to the player.\nonKick: '&cYou have been kicked for server maintenance.'", "fallbackServers: []");
	}
	
	@Test
	void serverNamedAllTurnsAllIntoAt() throws IOException
	{
		config("fallbackServers: [hub]");
		String out = new Proxy("all").end("mm @a enable", "mm list");
		has(out, "You have a server labeled 'all'!", "lobby: Enabled.", "all: Enabled.");
		assertFalse(out.contains("hub: Enabled."), out);
	}
	
	@Test
	void noOrUnknownArgumentsGiveUsage() throws IOException
	{
		String out = run("mm", "maintenance foo");
		// Three pieces means the header followed by usage appeared twice, once per command; since
		// the dot does not match a newline, the usage must start on the line right after the
		// header.
		assertTrue(out.split("Maintenance Mode V1.0 by Jonquil88\n.*Usage: /mm <server>").length == 3, out);
	}
	
	@Test
	void listsServersInMaintenance() throws IOException
	{
		has(run("mm list", "mm lobby enable", "mm list"), "There are currently no servers enabled.", "lobby: Enabled.");
	}
	
	@Test
	void enableMovesPlayersWithoutBypassAndIsKept() throws IOException
	{
		config("fallbackServers: [hub]");
		String out = run("join alice lobby", "join carol lobby MaintenanceMode.bypass.lobby", "mm lobby enable", "mm nope enable");
		has(out, "Server lobby has entered maintenance mode.", "alice moved to hub\n[alice] You have been kicked for server maintenance.", "Unable to find specified server!");
		assertFalse(out.contains("carol moved to hub"), out);
		has(new String(Files.readAllBytes(config())), "enabledServers:\n- lobby");
		has(run("mm list"), "lobby: Enabled.");
	}
	
	@Test
	void noFallbackDisconnectsEveryPlayerWithoutBypass() throws IOException
	{
		has(run("join a1 lobby", "join a2 lobby", "mm lobby enable", "join a3 lobby"), "a1 disconnected: Unable to reach fallback servers!", "a2 disconnected: Unable", "a3 disconnected: Unable");
		config("fallbackServers: [nowhere]");
		has(run("join b1 lobby", "mm lobby enable"), "b1 disconnected: Unable");
		config("fallbackServers: [hub]\nenabledServers: [hub]");
		// Here the only fallback is itself in maintenance, and joining players are still
		// disconnected.
		has(run("join c1 lobby", "mm lobby enable", "join c2 lobby"), "c1 disconnected: Unable", "c2 disconnected: Unable");
	}
	
	@Test
	void disableLeavesMaintenance() throws IOException
	{
		has(run("mm lobby enable", "mm lobby disable", "mm list", "mm survival disable"), "Server lobby has left maintenance mode.", "There are currently no servers enabled.", "Unable to leave maintenance mode.");
		has(new String(Files.readAllBytes(config())), "enabledServers: []");
	}
	
	@Test
	void allEnablesEveryServerButFallbacks() throws IOException
	{
		config("fallbackServers: [hub]");
		String out = run("mm all enable", "mm list");
		has(out, "lobby: Enabled.", "survival: Enabled.");
		assertFalse(out.contains("hub: Enabled."), out);
	}
	
	@Test
	void announceReachesPlayersOnThatServer() throws IOException
	{
		String out = run("join alice lobby", "join dave survival", "mm lobby announce hello there", "mm nope announce hi");
		has(out, "[alice] [Maintenance Mode] hello there", "Unable to find specified server!");
		assertFalse(out.contains("[dave] [Maintenance Mode]"), out);
	}
	
	@Test
	void reloadReadsChangedConfig() throws IOException
	{
		Proxy proxy = new Proxy("survival", "join alice lobby");
		// Waiting for the join ensures the plugin has already loaded and written its config before
		// the test overwrites it.
		proxy.read("alice moved to lobby");
		config("fallbackServers: [hub]\nonKick: Bye");
		has(proxy.end("mm reload", "mm lobby enable"), "Reloaded Maintenance Mode!\nalice moved to hub\n[alice] Bye");
		// The unclosed flow sequence makes the YAML unparseable.
		config("fallbackServers: [");
		has(run("mm reload"), "Error reloading config.");
	}
	
	@Test
	void joiningServerInMaintenanceIsRefused() throws IOException
	{
		config("fallbackServers: [hub]");
		// bob starts on survival, so his move to lobby is refused, while carl, who has no current
		// server, is redirected to hub.
		String out = run("mm lobby enable", "join bob survival", "join bob lobby", "join carl lobby", "join erin lobby MaintenanceMode.bypass.lobby");
		has(out, "[bob] lobby is undergoing maintenance. Please try again later.", "carl moved to hub", "erin moved to lobby");
		assertFalse(out.contains("bob moved to hub") || out.contains("bob moved to lobby"), out);
	}
}
