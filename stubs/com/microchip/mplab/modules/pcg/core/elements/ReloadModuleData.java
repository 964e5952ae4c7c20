// Stand-in for the host's core API: one module's configuration as read back from the project file
// that SaveConfigurationData writes.
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ReloadModuleData {
    private final Properties project;
    private final String moduleName;
    private final List<ReloadedInitializer> initializers = new ArrayList<>();

    public ReloadModuleData(Properties project, String moduleName) {
        this.project = project;
        this.moduleName = moduleName;
        for (int i = 0; project.containsKey(moduleName + ".initializer." + i + ".name"); i++) {
            initializers.add(new ReloadedInitializer(moduleName + ".initializer." + i + "."));
        }
    }

    public Iterator<ReloadedInitializer> getInitializersIterator() {
        return initializers.iterator();
    }

    /** A saved module setting, or null where it was not saved. */
    public String getOtherSettingOption(String name) {
        return project.getProperty(moduleName + ".setting." + name);
    }

    public class ReloadedInitializer {
        private final String key;
        private final Map<String, String> options = new LinkedHashMap<>();

        ReloadedInitializer(String key) {
            this.key = key;
            for (String name : project.stringPropertyNames()) {
                if (name.startsWith(key + "setting.")) {
                    options.put(name.substring((key + "setting.").length()), project.getProperty(name));
                }
            }
        }

        public String getName() {
            return project.getProperty(key + "name");
        }

        public String getComment() {
            return project.getProperty(key + "comment");
        }

        /** The names of the saved settings. */
        public Iterator<String> getSettings() {
            return options.keySet().iterator();
        }

        public String getOption(String settingName) {
            return options.get(settingName);
        }
    }
}
