//Replacement for Yamler's InvalidConfigurationException (not served by any reachable registry)
package net.cubespace.Yamler.Config;

public class InvalidConfigurationException extends Exception
{
	public InvalidConfigurationException(String message)
	{
		super(message);
	}
}
