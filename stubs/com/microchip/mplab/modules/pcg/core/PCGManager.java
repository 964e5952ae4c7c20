// Stand-in for the host's core API: the host's one manager of the device's pins (with the pin
// manager's allocations), shared properties, configuration-bit listeners, requested modules and code
// generation.
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateExceptionHandler;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class PCGManager {
    private static PCGManager manager = new PCGManager();

    private final Map<String, Pin> pins = new LinkedHashMap<>();
    private final Set<String> ppsFunctions = new HashSet<>();
    private final Map<Pin, Module> owners = new HashMap<>();
    private final Map<String, String> properties = new HashMap<>();
    private final PropertyChangeSupport propertyChanges = new PropertyChangeSupport(this);
    private final List<ModuleMode> pcgListeners = new ArrayList<>();
    private final List<ModuleMode> generateList = new ArrayList<>();
    private final Map<String, Set<String>> requestedModules = new HashMap<>();

    public static PCGManager getManager() {
        return manager;
    }

    /** Starts the host anew, with no pins, properties, listeners or requests. */
    public static PCGManager reset() {
        manager = new PCGManager();
        return manager;
    }

    // pins

    /** Adds a pin function of the device; pps marks one routed by peripheral pin select. */
    public void addPin(Pin pin, boolean pps) {
        pins.put(pin.getFunctionName(), pin);
        if (pps) {
            ppsFunctions.add(pin.getFunctionName());
        }
    }

    /** True where the pin exists and is free or already the module's. */
    public boolean isPinAvailable(String function, Module module) {
        Module owner = getPinOwner(function);
        return pins.containsKey(function) && (owner == null || owner == module);
    }

    public Pin requestPin(String function, Module module) {
        Pin pin = pins.get(function);
        owners.put(pin, module);
        return pin;
    }

    public void releasePin(Pin pin) {
        if (pin != null) {
            owners.remove(pin);
        }
    }

    public boolean isPPSFunction(String function, Module module) {
        return ppsFunctions.contains(function);
    }

    /** The module that holds the pin, or null while it is free. */
    public Module getPinOwner(String function) {
        return owners.get(pins.get(function));
    }

    /** The pin manager gives the pin to the module and tells its mode; null where it is not available. */
    public Pin allocatePin(String function, Module module) {
        if (!isPinAvailable(function, module)) {
            return null;
        }
        Pin pin = requestPin(function, module);
        module.getMode().pinAllocated(pin);
        return pin;
    }

    /** The pin manager takes the pin from the module that holds it and tells its mode. */
    public void deallocatePin(String function) {
        Pin pin = pins.get(function);
        Module owner = getPinOwner(function);
        if (owner != null) {
            owner.getMode().pinDeallocated(pin);
            releasePin(pin);
        }
    }

    // properties

    /** Sets a shared property, or removes it where the value is null, and tells the key's listeners. */
    public void putProperty(String key, String value, Module module) {
        String old = value == null ? properties.remove(key) : properties.put(key, value);
        propertyChanges.firePropertyChange(key, old, value);
    }

    public String getProperty(String key) {
        return properties.get(key);
    }

    public void removeProperty(String key) {
        putProperty(key, null, null);
    }

    public void addPropertyChangeListener(String key, PropertyChangeListener listener) {
        propertyChanges.addPropertyChangeListener(key, listener);
    }

    public void removePropertyChangeListener(String key, PropertyChangeListener listener) {
        propertyChanges.removePropertyChangeListener(key, listener);
    }

    // configuration bits

    public void addPCGListener(ModuleMode mode) {
        pcgListeners.add(mode);
    }

    public void removePCGListener(ModuleMode mode) {
        pcgListeners.remove(mode);
    }

    /** Tells the listening modes that the configuration bits changed. */
    public void configurationBitsChanged() {
        for (ModuleMode mode : new ArrayList<>(pcgListeners)) {
            mode.pcgSettingChanged(new PCGEvent(this, "cfgBitChanged"));
        }
    }

    // modules that a module needs

    public void requestModule(String moduleName, String requester) {
        if (requestedModules.computeIfAbsent(moduleName, name -> new TreeSet<>()).add(requester)) {
            System.out.println(requester + " requests " + moduleName);
        }
    }

    public void releaseModule(String moduleName, String requester) {
        Set<String> requesters = requestedModules.getOrDefault(moduleName, new TreeSet<>());
        if (requesters.remove(requester)) {
            System.out.println(requester + " releases " + moduleName);
        }
        if (requesters.isEmpty()) {
            requestedModules.remove(moduleName);
        }
    }

    public boolean isModuleRequested(String moduleName) {
        return requestedModules.containsKey(moduleName);
    }

    // code generation

    public void addToGenerateList(ModuleMode mode) {
        if (!generateList.contains(mode)) {
            generateList.add(mode);
        }
    }

    public void removeFromGenerateList(ModuleMode mode) {
        generateList.remove(mode);
    }

    public List<ModuleMode> getGenerateList() {
        return generateList;
    }

    /**
     * Renders each listed mode's C and header templates from its data model into the folder, as
     * module name in lower case with .c and .h; returns the files written.
     */
    public List<File> generate(File folder) throws IOException {
        Files.createDirectories(folder.toPath());
        Configuration configuration = new Configuration(Configuration.VERSION_2_3_34);
        configuration.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
        List<File> written = new ArrayList<>();
        for (ModuleMode mode : new ArrayList<>(generateList)) {
            Map<String, Object> data = Map.of("moduleName", mode.getModuleName(), "model", mode.getDataModel());
            String base = mode.getModuleName().toLowerCase();
            try {
                written.add(render(configuration, mode, mode.getCTemplate(), data, new File(folder, base + ".c")));
                written.add(render(configuration, mode, mode.getHTemplate(), data, new File(folder, base + ".h")));
                mode.codeGenerationSuccessful();
            } catch (IOException | TemplateException e) {
                System.out.println(mode.getModuleName() + " generation failed: " + e.getMessage());
                mode.codeGenerationFailed();
            }
        }
        return written;
    }

    private static File render(Configuration configuration, ModuleMode mode, String resource, Object data, File out)
            throws IOException, TemplateException {
        InputStream in = mode.getClass().getResourceAsStream(resource);
        if (in == null) {
            throw new FileNotFoundException(resource);
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
             Writer writer = Files.newBufferedWriter(out.toPath())) {
            new Template(resource, reader, configuration).process(data, writer);
        }
        return out;
    }
}
