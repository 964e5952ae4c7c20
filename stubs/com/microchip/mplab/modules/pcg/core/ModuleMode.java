// Stand-in for the host's core API: the base of a module's mode, what the host calls on it and what
// it offers the mode: alerts, interrupts, the generate list, focus and requested modules.
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.SaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;

import java.util.Map;
import java.util.TreeMap;
import javax.swing.JTabbedPane;

public abstract class ModuleMode {
    protected Module moduleBase;
    private final String modeName;
    private final Map<Integer, String> alerts = new TreeMap<>();

    public ModuleMode(Module moduleBase, String modeName) {
        this.moduleBase = moduleBase;
        this.modeName = modeName;
    }

    public String getModuleName() {
        return moduleBase.getName();
    }

    public String getModeName() {
        return modeName;
    }

    public ModuleData getModuleData() {
        return moduleBase.getModuleData();
    }

    public void reportAlert(int id, String message) {
        alerts.put(id, message);
        System.out.println(getModuleName() + " alert: " + message);
    }

    public void removeAlert(int id) {
        alerts.remove(id);
    }

    /** The message of the alert with that id while it is raised, else null. */
    public String getAlert(int id) {
        return alerts.get(id);
    }

    /** Marks the module's interrupt of that name used in this mode's data model. */
    public void addToIntSrcList(String name, String display, String function) {
        getDataModel().addUsedInterrupt(getModuleData().getInterrupt(name));
    }

    public void removeFromIntSrcList(String name) {
        getDataModel().removeUsedInterrupt(getModuleData().getInterrupt(name));
    }

    public void removeAllInterrupts() {
        getDataModel().getUsedInterrupts().clear();
    }

    public void addToGenerateList() {
        PCGManager.getManager().addToGenerateList(this);
    }

    public void removeFromGenerateList() {
        PCGManager.getManager().removeFromGenerateList(this);
    }

    /** Brings this mode's page forward where the host shows it in a tab. */
    public void needsFocus() {
        ModeContainer page = getViewer();
        if (page != null && page.getParent() instanceof JTabbedPane tabs) {
            tabs.setSelectedComponent(page);
        }
    }

    /** Asks the host for a module this one needs, e.g. CVR. */
    public void requestModule(String moduleName, String modeName, Object requester) {
        PCGManager.getManager().requestModule(moduleName, getModuleName());
    }

    public void releaseModule(String moduleName, Object requester) {
        PCGManager.getManager().releaseModule(moduleName, getModuleName());
    }

    public abstract void enableMode();

    public abstract void additionalActions();

    public abstract void cleanUp();

    public abstract ModeContainer getViewer();

    public abstract ModuleConfigurationModel getDataModel();

    public abstract SaveConfigurationData getSaveConfiguration();

    public abstract String getConfigurationDescription();

    public abstract String reloadConfiguration(ReloadModuleData data);

    public abstract String getCTemplate();

    public abstract String getHTemplate();

    public abstract void codeGenerationSuccessful();

    public abstract void codeGenerationFailed();

    public abstract String pinAllocated(Pin pin);

    public abstract void pinDeallocated(Pin pin);

    public abstract void pcgSettingChanged(PCGEvent event);
}
