//Replacement for Yamler's Config (not served by any reachable registry): keeps each field that a subclass
//declares in CONFIG_FILE as the YAML key of the same name, read and written by SnakeYAML
package net.cubespace.Yamler.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class Config
{
	//The File And The Comment Lines At Its Top
	protected transient File CONFIG_FILE;
	protected transient String[] CONFIG_HEADER;
	
	//Read The File When It Exists, Then Write It
	public void init() throws InvalidConfigurationException
	{
		if(CONFIG_FILE.exists())
			reload();
		save();
	}
	
	//Set Each Field From The Key Of The Same Name
	public void reload() throws InvalidConfigurationException
	{
		try(Reader reader = new InputStreamReader(new FileInputStream(CONFIG_FILE), StandardCharsets.UTF_8))
		{
			Map<?, ?> values = new Yaml().load(reader);
			for(Field field : getClass().getDeclaredFields())
			{
				Object value = values.get(field.getName());
				if(value == null)
					continue;
				if(!field.getType().isInstance(value))
					throw new InvalidConfigurationException(CONFIG_FILE + ": " + field.getName() + " is not a " + field.getType().getSimpleName());
				field.setAccessible(true);
				field.set(this, value);
			}
		}
		catch(IOException | RuntimeException | ReflectiveOperationException e)
		{
			throw new InvalidConfigurationException(CONFIG_FILE + ": " + e);
		}
	}
	
	//Write The Header, Then Each Field Under Its Comment
	public void save() throws InvalidConfigurationException
	{
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		Yaml yaml = new Yaml(options);
		StringBuilder text = new StringBuilder();
		for(String line : CONFIG_HEADER)
			text.append("# ").append(line).append("\n");
		try
		{
			for(Field field : getClass().getDeclaredFields())
			{
				Comment comment = field.getAnnotation(Comment.class);
				if(comment != null)
					text.append("\n# ").append(comment.value()).append("\n");
				field.setAccessible(true);
				text.append(yaml.dump(Collections.singletonMap(field.getName(), field.get(this))));
			}
			CONFIG_FILE.getParentFile().mkdirs();
			Files.write(CONFIG_FILE.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
		}
		catch(IOException | ReflectiveOperationException e)
		{
			throw new InvalidConfigurationException(CONFIG_FILE + ": " + e);
		}
	}
}
