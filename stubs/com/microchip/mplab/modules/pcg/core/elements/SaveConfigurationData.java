// Stand-in for the host's core API: what a mode gives the host to save in the project file, a
// java.util.Properties file in which each module's keys start with its module name.
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class SaveConfigurationData {
    private final List<Initializer> initializers;
    private final Map<String, String> settings = new LinkedHashMap<>();
    private final Map<String, String> saveProperties = new LinkedHashMap<>();

    public SaveConfigurationData(List<Initializer> initializers) {
        this.initializers = initializers;
    }

    public void addSetting(String name, String value) {
        settings.put(name, value);
    }

    public void setSaveProperty(String key, String value) {
        saveProperties.put(key, value);
    }

    /** Writes this module's keys, each starting with the module name, into the project. */
    public void store(Properties project, String moduleName) {
        for (int i = 0; i < initializers.size(); i++) {
            Initializer initializer = initializers.get(i);
            String key = moduleName + ".initializer." + i + ".";
            project.setProperty(key + "name", initializer.getName());
            project.setProperty(key + "comment", initializer.getComment());
            for (Register register : initializer.getRegisters()) {
                for (Setting setting : register.getSettings()) {
                    project.setProperty(key + "setting." + setting.getName(), setting.getOption());
                }
            }
        }
        settings.forEach((name, value) -> project.setProperty(moduleName + ".setting." + name, value));
        saveProperties.forEach((name, value) -> project.setProperty(moduleName + ".property." + name, value));
    }
}
