/*
 * Drives Cmp_controlv4DefaultMode through the Swing page it builds, finding buttons, combo boxes
 * and labelled fields by their exact text and clicking or typing on them. It then checks the data
 * model, the shared PCGManager and the mode's alerts. The manager is checked for pin owners,
 * requested modules, properties and the generate list. Every test starts from
 * ComparatorExample.device(), which resets the manager, so pins and requests do not carry over
 * between tests. Modes open without a project, so each starts with a single enabled initializer.
 */
package altetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.models.DefaultModuleModel;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job of the comparator module, on the example's device, clicked on its page as a user would. */
class Cmp_controlv4DefaultModeTest {
    // the mode's alert ids
    private static final int NEG_ALERT = 0;
    /**
     * The tests raise POS_ALERT for the non-inverting input's pin C1INA, and OUT_ALERT for the
     * output pin; NEG_ALERT stays null while only C1INA is taken.
     */
    private static final int POS_ALERT = 1;
    private static final int OUT_ALERT = 2;

    private PCGManager manager;
    private Module cmp1;
    private Module cmp2;

    @BeforeEach
    void freshDevice() {
        List<Module> device = ComparatorExample.device();
        // The manager is fetched after device(), because device() replaced it.
        manager = PCGManager.getManager();
        cmp1 = device.get(0);
        cmp2 = device.get(1);
    }

    private static Cmp_controlv4DefaultMode open(Module module) {
        return ComparatorExample.open(module, null);
    }

    /**
     * Depth-first search that tests each child before descending into it and returns the first
     * match, or null. A text that is not on the page shows up as a NullPointerException in the
     * caller.
     */
    private static <T extends Component> T find(Container container, Class<T> type, Predicate<T> wanted) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child) && wanted.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Container inner) {
                T found = find(inner, type, wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static AbstractButton button(Cmp_controlv4DefaultMode mode, String text) {
        // The text must be equal, not merely contained, so "Enable Comparator" does not find
        // "Enable Comparator Output".
        return find(mode.getViewer(), AbstractButton.class, b -> b.getText().equals(text));
    }

    private static void click(Cmp_controlv4DefaultMode mode, String text) {
        // doClick runs the button's action listeners before it returns, so the assertions that
        // follow see their effect.
        button(mode, text).doClick(0);
    }

    /** Chooses an item in the page's combo box that offers it. */
    private static void choose(Cmp_controlv4DefaultMode mode, String item) {
        // Takes the first combo box, in page order, that lists the item exactly, so "CVREF" finds
        // the non-inverting input's box while "CVREF voltage" finds the inverting one.
        find(mode.getViewer(), JComboBox.class, c -> List.of(options(c)).contains(item)).setSelectedItem(item);
    }

    private static Object[] options(JComboBox<?> combo) {
        Object[] items = new Object[combo.getItemCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = combo.getItemAt(i);
        }
        return items;
    }

    private static Component labelled(Cmp_controlv4DefaultMode mode, String label) {
        // Name, Comment and Initializer are reached through the component each label was set for.
        return find(mode.getViewer(), JLabel.class, l -> l.getText().equals(label)).getLabelFor();
    }

    private static void type(Cmp_controlv4DefaultMode mode, String label, String text) {
        JTextField field = (JTextField) labelled(mode, label);
        field.setText(text);
        // setText alone fires nothing; postActionEvent notifies the field's action listeners as
        // pressing Enter would, and the page acts only on that.
        field.postActionEvent();
    }

    private static DefaultModuleModel model(Cmp_controlv4DefaultMode mode) {
        return (DefaultModuleModel) mode.getDataModel();
    }

    private static String option(Cmp_controlv4DefaultMode mode, String alias) {
        // The option is read from the selected initializer only, so after switching initializers
        // the same alias can give another value.
        return model(mode).getSelectedInitializer().getOptionByAlias(alias);
    }

    @Test
    void opensWithOneEnabledInitializerItsInputPinsAndOnTheGenerateList() {
        Cmp_controlv4DefaultMode mode = open(cmp1);
        List<Initializer> initializers = model(mode).getInitializers();
        assertEquals(1, initializers.size());
        assertEquals("Initialize", initializers.get(0).getName());
        assertEquals("enabled", option(mode, "CON"));
        assertTrue(button(mode, "Enable Comparator").isSelected());
        // The default CREF and CCH choices are the first options, C1INA and C1INB, so opening
        // takes those two pins.
        assertSame(cmp1, manager.getPinOwner("C1INA"));
        assertSame(cmp1, manager.getPinOwner("C1INB"));
        assertTrue(manager.getGenerateList().contains(mode));
    }

    @Test
    void settingsLandInTheSelectedInitializer() {
        Cmp_controlv4DefaultMode mode = open(cmp1);
        click(mode, "Inverted");
        choose(mode, "high to low");
        // The comparator starts enabled, so this click turns CON to disabled.
        click(mode, "Enable Comparator");
        assertEquals("inverted", option(mode, "CPOL"));
        assertEquals("high to low", option(mode, "EVPOL"));
        assertEquals("disabled", option(mode, "CON"));
    }

    @Test
    void outputPinIsTakenAndFreedOnlyWhenNoInitializerEnablesIt() {
        Cmp_controlv4DefaultMode mode = open(cmp1);
        click(mode, "Enable Comparator Output");
        assertSame(cmp1, manager.getPinOwner("C1OUT"));
        // The module already holds this pin, so requestPin only returns the held pin and leaves
        // its owner as it was.
        Pin out = manager.requestPin("C1OUT", cmp1); // the pin the module already holds
        assertEquals(Pin.OUTPUT, out.getDirection());
        assertTrue(out.isDigital());
        assertEquals("enabled", option(mode, "COE"));

        // The new initializer starts with the output off, so the next two clicks turn it on and
        // then off again there, while the first initializer keeps it on.
        click(mode, "Add");
        click(mode, "Enable Comparator Output");
        click(mode, "Enable Comparator Output");
        assertSame(cmp1, manager.getPinOwner("C1OUT"), "the first initializer still enables the output");
        ((JComboBox<?>) labelled(mode, "Initializer")).setSelectedIndex(0);
        click(mode, "Enable Comparator Output");
        assertNull(manager.getPinOwner("C1OUT"));
        assertNull(mode.getAlert(OUT_ALERT));
    }

    @Test
    void outputOnAPeripheralPinSelectOrATakenPinRaisesTheAlert() {
        Cmp_controlv4DefaultMode second = open(cmp2);
        click(second, "Enable Comparator Output");
        assertNotNull(second.getAlert(OUT_ALERT));
        // C2OUT is marked PPS in device(), so the mode raises the alert and leaves the pin
        // unowned.
        assertNull(manager.getPinOwner("C2OUT"), "a peripheral pin select output is placed in the pin manager");

        // requestPin takes the pin for cmp2 without telling any mode, so cmp1 meets an already
        // taken pin.
        manager.requestPin("C1OUT", cmp2);
        Cmp_controlv4DefaultMode first = open(cmp1);
        click(first, "Enable Comparator Output");
        assertNotNull(first.getAlert(OUT_ALERT));
        assertSame(cmp2, manager.getPinOwner("C1OUT"));
    }

    @Test
    void nonInvertingInputSwitchesBetweenPinAndModules() {
        Cmp_controlv4DefaultMode mode = open(cmp1);
        choose(mode, "CVREF");
        assertTrue(manager.isModuleRequested("CVR"));
        assertNull(manager.getPinOwner("C1INA"));
        choose(mode, "DAC1");
        assertTrue(manager.isModuleRequested("DAC1"));
        assertFalse(manager.isModuleRequested("CVR"));

        manager.requestPin("C1INA", cmp2);
        choose(mode, "C1INA");
        // The pin cannot be had, yet DAC1 is still released, so the earlier choice's module is
        // given up whatever the new choice gives.
        assertNotNull(mode.getAlert(POS_ALERT));
        assertFalse(manager.isModuleRequested("DAC1"));
    }

    @Test
    void invertingInputSwitchesPinsVoltageReferenceAndBandgap() {
        Cmp_controlv4DefaultMode mode = open(cmp1);
        choose(mode, "C1INC");
        assertSame(cmp1, manager.getPinOwner("C1INC"));
        assertNull(manager.getPinOwner("C1INB"));
        choose(mode, "CVREF voltage");
        assertTrue(manager.isModuleRequested("CVR"));
        choose(mode, "BGBUF");
        // Choosing BGBUF also sets BUFREF in the same initializer.
        assertEquals("BGBUF1", option(mode, "BUFREF"));
        assertFalse(manager.isModuleRequested("CVR"));
    }

    /**
     * The manager keeps one requester entry per module name, and both inputs request CVR as CMP1.
     * The first release would drop CVR, so it stays requested only because the mode itself tracks
     * that the other input still uses it.
     */
    @Test
    void voltageReferenceStaysRequestedWhileTheOtherInputUsesIt() {
        Cmp_controlv4DefaultMode mode = open(cmp1);
        choose(mode, "CVREF");
        choose(mode, "CVREF voltage");
        choose(mode, "C1IND");
        assertTrue(manager.isModuleRequested("CVR"), "the non-inverting input still uses CVREF");
        choose(mode, "CVREF voltage");
        choose(mode, "C1INA");
        assertTrue(manager.isModuleRequested("CVR"), "the inverting input still uses it");
    }

    @Test
    void sharedInterruptIsTakenByOneComparatorAtATime() {
        Cmp_controlv4DefaultMode first = open(cmp1);
        Cmp_controlv4DefaultMode second = open(cmp2);
        click(first, "Enable Comparator Interrupt");
        assertEquals(List.of("CMI"), model(first).getUsedInterrupts());
        // The cleanUp test shows the shared state is the manager property USE_CMP_INTERRUPT, which
        // the second mode follows to disable its button.
        assertFalse(button(second, "Enable Comparator Interrupt").isEnabled());
        click(first, "Enable Comparator Interrupt");
        assertFalse(model(first).getUseInterrupt());
        assertTrue(button(second, "Enable Comparator Interrupt").isEnabled());
    }

    @Test
    void initializersAreAddedRenamedSelectedAndRemovedButTheLastOneStays() {
        Cmp_controlv4DefaultMode mode = open(cmp1);
        DefaultModuleModel model = model(mode);
        click(mode, "Add");
        // Add selects the initializer it appends, so after two adds the selection is index 2.
        assertEquals(1, model.getSelectedInitializerIndex());
        assertEquals("initializerNew", model.getSelectedInitializer().getName());
        assertEquals("enabled", option(mode, "CON"));
        click(mode, "Add");
        assertEquals("initializerNew1", model.getSelectedInitializer().getName());

        // The name is applied to the selected initializer, index 2, and the header reloads so its
        // combo box shows the new name.
        type(mode, "Name", "Fast");
        type(mode, "Comment", "fast edges");
        assertEquals("Fast", model.getInitializers().get(2).getName());
        assertEquals("fast edges", model.getInitializers().get(2).getComment());
        assertEquals("Fast", ((JComboBox<?>) labelled(mode, "Initializer")).getSelectedItem());

        ((JComboBox<?>) labelled(mode, "Initializer")).setSelectedIndex(1);
        assertEquals(1, model.getSelectedInitializerIndex());
        // Removing index 1 drops initializerNew and selects index 0. The two further removes leave
        // one initializer, because the last one is never removed.
        click(mode, "Remove");
        assertEquals(List.of("Initialize", "Fast"), model.getInitializers().stream().map(Initializer::getName).toList());
        assertEquals(0, model.getSelectedInitializerIndex());
        click(mode, "Remove");
        click(mode, "Remove");
        assertEquals(1, model.getInitializers().size());
    }

    @Test
    void pinManagerAllocationsReachTheMode() {
        Cmp_controlv4DefaultMode mode = open(cmp2);
        click(mode, "Enable Comparator Output");
        // allocatePin calls the mode's pinAllocated, which clears the output alert and keeps COE
        // enabled.
        assertNotNull(manager.allocatePin("C2OUT", cmp2));
        assertNull(mode.getAlert(OUT_ALERT));
        assertTrue(button(mode, "Enable Comparator Output").isSelected());
        assertEquals("enabled", option(mode, "COE"));

        // deallocatePin tells the owning mode before releasing the pin, so the mode sees its own
        // input go and raises the alert.
        manager.deallocatePin("C2INA");
        assertNotNull(mode.getAlert(POS_ALERT));
        assertNull(manager.getPinOwner("C2INA"));
        manager.allocatePin("C2INA", cmp2);
        assertNull(mode.getAlert(POS_ALERT));

        // Allocating another inverting-input pin switches CCH to it and frees the pin chosen
        // before.
        manager.allocatePin("C2INC", cmp2);
        assertSame(cmp2, manager.getPinOwner("C2INC"));
        assertNull(manager.getPinOwner("C2INB"), "the inverting input held before is freed");
        assertEquals("C2INC", option(mode, "CCH"));
    }

    @Test
    void configurationBitsChangeRaisesTheAlertOfATakenInput() {
        Cmp_controlv4DefaultMode mode = open(cmp1);
        manager.requestPin("C1INA", cmp2);
        // The configuration-bit event makes the mode recheck its pins. C1INA, now cmp2's, raises
        // POS_ALERT, while C1INB is still cmp1's and raises nothing.
        manager.configurationBitsChanged();
        assertNotNull(mode.getAlert(POS_ALERT));
        assertNull(mode.getAlert(NEG_ALERT));
    }

    @Test
    void savedProjectReloadsInitializersOptionsAndInterrupt(@TempDir Path folder) throws Exception {
        Cmp_controlv4DefaultMode mode = open(cmp1);
        click(mode, "Add");
        click(mode, "Inverted");
        type(mode, "Comment", "second");
        click(mode, "Enable Comparator Interrupt");
        File project = folder.resolve("project.properties").toFile();
        // Both modes are saved into one file. device() then resets the manager, so the reload
        // happens on fresh modules, and CMP1's entries are picked out by module name.
        ComparatorExample.save(List.of(mode, open(cmp2)), project);

        List<Module> device = ComparatorExample.device();
        Cmp_controlv4DefaultMode reloaded = ComparatorExample.open(device.get(0), ComparatorExample.load(project));
        List<Initializer> initializers = model(reloaded).getInitializers();
        assertEquals(List.of("Initialize", "initializerNew"), initializers.stream().map(Initializer::getName).toList());
        assertEquals("not inverted", initializers.get(0).getOptionByAlias("CPOL"));
        assertEquals("inverted", initializers.get(1).getOptionByAlias("CPOL"));
        assertEquals("second", initializers.get(1).getComment());
        assertTrue(model(reloaded).getUseInterrupt());
        assertTrue(button(reloaded, "Enable Comparator Interrupt").isSelected());
    }

    @Test
    void cleanUpFreesPinsAndTheInterrupt() {
        Cmp_controlv4DefaultMode first = open(cmp1);
        Cmp_controlv4DefaultMode second = open(cmp2);
        click(first, "Enable Comparator Output");
        click(first, "Enable Comparator Interrupt");
        // cleanUp frees both input pins and the output, clears the interrupt property, and so
        // re-enables the other comparator's interrupt button.
        first.cleanUp();
        for (String pin : List.of("C1INA", "C1INB", "C1OUT")) {
            assertNull(manager.getPinOwner(pin), pin);
        }
        assertNull(manager.getProperty(Cmp_controlv4DefaultMode.USE_CMP_INTERRUPT));
        assertTrue(button(second, "Enable Comparator Interrupt").isEnabled());
    }

    @Test
    void generatesTheInitializerCodeAndIsListedAgainAfterAChange(@TempDir Path folder) throws Exception {
        Cmp_controlv4DefaultMode mode = open(cmp1);
        click(mode, "Enable Comparator Output");
        click(mode, "Inverted");
        manager.generate(folder.toFile());
        assertTrue(Files.readString(folder.resolve("cmp1.h")).contains("void CMP1_Initialize(void);"));
        // With CON on by default, the output enabled and the polarity inverted, bits 15, 14 and 13
        // give 0xE000.
        assertTrue(Files.readString(folder.resolve("cmp1.c")).contains("CM1CON = 0xE000;"));
        // A successful generation takes the mode off the generate list, and the next change puts
        // it back.
        assertFalse(manager.getGenerateList().contains(mode));
        click(mode, "Non Inverted");
        assertTrue(manager.getGenerateList().contains(mode));
    }
}
