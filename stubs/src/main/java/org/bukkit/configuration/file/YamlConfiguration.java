// Stand-in for Bukkit's YamlConfiguration: reads and writes the values as YAML through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
	private final YamlConfigurationOptions options = new YamlConfigurationOptions();

	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		if (file.isFile()) {
			try (Reader reader = Files.newBufferedReader(file.toPath())) {
				// Malformed YAML lets SnakeYAML's unchecked exception escape from this stub,
				// whereas Bukkit's loadConfiguration logs the error and returns an empty
				// configuration.
				Map<String, Object> loaded = new Yaml().load(reader);
				if (loaded != null)
					config.values.putAll(loaded);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return config;
	}

	public YamlConfigurationOptions options() {
		return options;
	}

	@Override
	public String saveToString() {
		Map<String, Object> data = values;
		if (options.copyDefaults) {
			data = new LinkedHashMap<>(defaults);
			data.putAll(values);
		}
		DumperOptions dumperOptions = new DumperOptions();
		dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		String header = options.header == null ? "" : "# " + options.header.replace("\n", "\n# ") + "\n\n";
		return header + new Yaml(dumperOptions).dump(data);
	}
}
