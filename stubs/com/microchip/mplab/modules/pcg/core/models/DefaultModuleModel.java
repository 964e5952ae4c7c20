// Stand-in for the host's core API: a module's initializers, one of them selected, its global
// settings and its used interrupts.
package com.microchip.mplab.modules.pcg.core.models;

import com.microchip.mplab.modules.pcg.core.elements.Initializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultModuleModel implements ModuleConfigurationModel {
    private final String instanceNumber;
    private final List<Initializer> initializers = new ArrayList<>();
    private int selectedInitializer;
    private final Map<String, String> globalSettings = new HashMap<>();
    private final List<String> usedInterrupts = new ArrayList<>();

    /** moduleType is the kind of module, e.g. CMP; the stand-in keeps only the instance number. */
    public DefaultModuleModel(String moduleType, String instanceNumber) {
        this.instanceNumber = instanceNumber;
    }

    public String getInstanceNumber() {
        return instanceNumber;
    }

    @Override
    public List<Initializer> getInitializers() {
        return initializers;
    }

    public void addInitializer(Initializer initializer) {
        initializers.add(initializer);
    }

    public void setSelectedInitializer(int index) {
        selectedInitializer = index;
    }

    public int getSelectedInitializerIndex() {
        return selectedInitializer;
    }

    public Initializer getSelectedInitializer() {
        return initializers.get(selectedInitializer);
    }

    /** Removes the selected initializer and selects the one before; the last one is kept. */
    public void removeSelectedInitializer() {
        if (initializers.size() > 1) {
            initializers.remove(selectedInitializer);
            selectedInitializer = Math.max(0, selectedInitializer - 1);
        }
    }

    public void setSelectedInitializerName(String name) {
        getSelectedInitializer().setName(name);
    }

    public void setSelectedInitializerComment(String comment) {
        getSelectedInitializer().setComment(comment);
    }

    public void updateSelectedInitializer(String settingName, String option) {
        getSelectedInitializer().setOption(settingName, option);
    }

    public void updateSelectedInitializerByAlias(String alias, String option) {
        getSelectedInitializer().setOptionByAlias(alias, option);
    }

    public boolean anyInitializerExceptSelectedUsesByAlias(String alias, String option) {
        for (int i = 0; i < initializers.size(); i++) {
            if (i != selectedInitializer && option.equals(initializers.get(i).getOptionByAlias(alias))) {
                return true;
            }
        }
        return false;
    }

    public void setGlobalSetting(String name, String value) {
        globalSettings.put(name, value);
    }

    public Map<String, String> getGlobalSettings() {
        return globalSettings;
    }

    @Override
    public boolean getUseInterrupt() {
        return !usedInterrupts.isEmpty();
    }

    @Override
    public List<String> getUsedInterrupts() {
        return usedInterrupts;
    }

    @Override
    public void addUsedInterrupt(String interrupt) {
        if (!usedInterrupts.contains(interrupt)) {
            usedInterrupts.add(interrupt);
        }
    }

    @Override
    public void removeUsedInterrupt(String interrupt) {
        usedInterrupts.remove(interrupt);
    }

    public void cleanUp() {
        initializers.clear();
        selectedInitializer = 0;
        globalSettings.clear();
        usedInterrupts.clear();
    }
}
