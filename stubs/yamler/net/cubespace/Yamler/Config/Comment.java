//Replacement for Yamler's Comment (not served by any reachable registry): the comment line written above a config field
package net.cubespace.Yamler.Config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Comment
{
	String value();
}
