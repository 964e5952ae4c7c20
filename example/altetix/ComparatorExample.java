/*
 * Builds a two-comparator device in the shared PCGManager, opens a Cmp_controlv4DefaultMode on
 * each module, and shows each mode's page as a tab of a Swing window. A Pin Manager menu toggles
 * pin allocations, and a Host menu signals configuration-bit changes or generates code. The
 * project is a properties file: it is read once at start, replayed into each mode by module name,
 * and written back from every mode when the window closes. device() resets the manager, so
 * anything that reads PCGManager.getManager() must do so after device() has run.
 */
package altetix;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Setting;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * The start: does the host's part for the comparator module on the example's device, with the host
 * stand-in in stubs/. The first argument names the project file.
 */
public class ComparatorExample {
    /**
     * The suffixes of each comparator's pin functions, so module n gets C<n>INA to C<n>OUT. show
     * builds its menu items from the same array, so the menu always names registered pins.
     */
    private static final String[] PIN_FUNCTIONS = {"INA", "INB", "INC", "IND", "OUT"};

    /** The example's device, CMP1 and CMP2, with its pins on a fresh manager. */
    public static List<Module> device() {
        // Replacing the manager drops every pin, owner, property, listener and request left from
        // an earlier call, so each call, and each test, starts from an empty host.
        PCGManager manager = PCGManager.reset();
        List<Module> modules = new ArrayList<>();
        for (int n = 1; n <= 2; n++) {
            // With CON, COE and CPOL each on their second option, the test expects CM1CON =
            // 0xE000, which is 0x8000 + 0x4000 + 0x2000, the bits 15, 14 and 13 given here.
            Register control = new Register("CM" + n + "CON",
                    new Setting("CON", "CON", 15, "disabled", "enabled"),
                    new Setting("COE", "COE", 14, "disabled", "enabled"),
                    new Setting("CPOL", "CPOL", 13, "not inverted", "inverted"),
                    new Setting("EVPOL", "EVPOL", 6, "disabled", "low to high", "high to low", "both edges"),
                    new Setting("CREF", "CREF", 4, "C" + n + "INA", "CVREF", "DAC" + n),
                    new Setting("CCH", "CCH", 0, "C" + n + "INB", "C" + n + "INC", "C" + n + "IND", "CVREF voltage", "BGBUF"),
                    new Setting("BUFREF", "BUFREF", 10, "BGBUF0", "BGBUF1"));
            // CMP1 and CMP2 both name the interrupt CMI, which is why the test finds that only one
            // comparator can use it at a time.
            modules.add(new Module("CMP" + n, new ModuleData(List.of(control), List.of("CMI"))));
            for (String function : PIN_FUNCTIONS) {
                boolean output = function.equals("OUT");
                // the analog inputs have a weak pull-up; CMP2's output is routed by peripheral pin select
                manager.addPin(new Pin("C" + n + function, !output), output && n == 2);
            }
        }
        return modules;
    }

    /** Starts the module's mode as the host does, first reloading its configuration from the project, if any. */
    public static Cmp_controlv4DefaultMode open(Module module, Properties project) {
        Cmp_controlv4DefaultMode mode = new Cmp_controlv4DefaultMode(module);
        // The mode is set before the reload and enable steps, since the manager's allocatePin and
        // deallocatePin reach a mode only through module.getMode().
        module.setMode(mode);
        // With no project, the mode keeps its defaults: one initializer named Initialize with the
        // comparator enabled.
        if (project != null) {
            mode.reloadConfiguration(new ReloadModuleData(project, module.getName()));
        }
        mode.enableMode();
        mode.additionalActions();
        return mode;
    }

    public static void save(List<Cmp_controlv4DefaultMode> modes, File projectFile) throws IOException {
        Properties project = new Properties();
        for (Cmp_controlv4DefaultMode mode : modes) {
            // Each mode writes into the same Properties under its module name, the name open later
            // passes to ReloadModuleData, so one file holds both comparators.
            mode.getSaveConfiguration().store(project, mode.getModuleName());
        }
        // Files.newBufferedWriter truncates an existing file, and an IOException reaches the
        // caller.
        try (Writer writer = Files.newBufferedWriter(projectFile.toPath())) {
            project.store(writer, "comparator project");
        }
    }

    /** The project file's contents, or null where there is no such file. */
    public static Properties load(File projectFile) throws IOException {
        if (!projectFile.exists()) {
            return null;
        }
        Properties project = new Properties();
        try (Reader reader = Files.newBufferedReader(projectFile.toPath())) {
            project.load(reader);
        }
        return project;
    }

    public static void main(String[] args) throws Exception {
        // The path is made absolute so that getParentFile, used for the generated folder, is not
        // null when only a bare file name is given.
        File projectFile = new File(args.length > 0 ? args[0] : "project.properties").getAbsoluteFile();
        Properties project = load(projectFile);
        SwingUtilities.invokeAndWait(() -> show(projectFile, project));
    }

    private static void show(File projectFile, Properties project) {
        List<Module> modules = device();
        // This read comes after device() has replaced the manager; a reference taken before it
        // would point at a manager with no pins.
        PCGManager manager = PCGManager.getManager();
        List<Cmp_controlv4DefaultMode> modes = new ArrayList<>();
        JTabbedPane tabs = new JTabbedPane();
        JMenu pinManager = new JMenu("Pin Manager");
        for (Module module : modules) {
            Cmp_controlv4DefaultMode mode = open(module, project);
            modes.add(mode);
            tabs.addTab(module.getName(), mode.getViewer());
            for (String suffix : PIN_FUNCTIONS) {
                // CMP1 minus its CMP prefix gives 1, so the items are C1INA to C1OUT, the names
                // device() registered.
                String function = "C" + module.getName().substring("CMP".length()) + suffix;
                JMenuItem item = new JMenuItem(module.getName() + ": " + function);
                item.addActionListener(e -> togglePin(manager, function, module));
                pinManager.add(item);
            }
        }
        JMenu host = new JMenu("Host");
        JMenuItem configurationBits = new JMenuItem("Configuration bits changed");
        // Every mode registered as a PCG listener is told, so each rechecks its pins.
        configurationBits.addActionListener(e -> manager.configurationBitsChanged());
        JMenuItem generate = new JMenuItem("Generate");
        generate.addActionListener(e -> {
            try {
                // Only modes on the generate list are rendered, and a template failure is caught
                // and printed inside generate; an IOException here comes from creating the folder.
                for (File file : manager.generate(new File(projectFile.getParentFile(), "generated"))) {
                    System.out.println("wrote " + file);
                }
            } catch (IOException ex) {
                System.out.println("generation failed: " + ex.getMessage());
            }
        });
        host.add(configurationBits);
        host.add(generate);
        JMenuBar menus = new JMenuBar();
        menus.add(pinManager);
        menus.add(host);

        JFrame frame = new JFrame("Comparator module");
        frame.setJMenuBar(menus);
        frame.add(tabs);
        // The close button alone does not close the window: the listener saves first and, where
        // saving fails, returns and leaves the window open.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent event) {
                try {
                    save(modes, projectFile);
                } catch (IOException ex) {
                    System.out.println("could not save " + projectFile + ": " + ex.getMessage());
                    return;
                }
                // Modes are cleaned up only after save has read their configuration, since cleanUp
                // frees their pins and interrupt.
                modes.forEach(Cmp_controlv4DefaultMode::cleanUp);
                System.exit(0);
            }
        });
        frame.pack();
        frame.setVisible(true);
    }

    /** The pin manager: allocates the function to the module, or deallocates it where the module holds it. */
    private static void togglePin(PCGManager manager, String function, Module module) {
        // A click on a function the module already holds frees it, and deallocatePin tells the
        // mode before releasing the pin.
        if (manager.getPinOwner(function) == module) {
            manager.deallocatePin(function);
            System.out.println(function + " deallocated from " + module.getName());
        } else {
            Pin pin = manager.allocatePin(function, module);
            System.out.println(pin == null ? function + " is held by another module" : pin + ", allocated to " + module.getName());
        }
    }
}
