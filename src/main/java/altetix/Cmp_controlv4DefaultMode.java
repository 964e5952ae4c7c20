/*
 * Configures one comparator instance for a peripheral code generator. It keeps a
 * DefaultModuleModel of initializers (register option sets read and written by alias), shows them
 * in a viewer, and keeps pins, helper modules, alerts and the interrupt in step with the chosen
 * options. enableMode builds the default initializer, the viewer and the listeners, and must run
 * before any method that touches the viewer. After that, viewer events reach viewerChanged and
 * pin-manager callbacks reach pinAllocated/pinDeallocated; both update the held pins, write the
 * option into the selected initializer and redisplay it. Ownership of the comparator interrupt is
 * shared between instances through the PCGManager property "cmpint", and cleanUp releases
 * everything held.
 */
package altetix;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.SaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.events.ModuleEvent;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;
import com.microchip.mplab.modules.pcg.core.models.DefaultModuleModel;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;

public class Cmp_controlv4DefaultMode extends ModuleMode implements ViewerEventListener, ModuleEventListener, PropertyChangeListener {

    private Cmp_controlv4DefaultModeViewer viewer;
    /**
     * The instance number is the module name with its letters stripped, so a module named CMP2
     * gives "2". The "C" + number + "OUT" pin names are built from it. The initializer runs after
     * the superclass constructor, so getModuleName is already usable here.
     */
    private DefaultModuleModel model = new DefaultModuleModel("CMP",getModuleName().replaceAll("[aA-zZ]",""));
    /**
     * True only between a successful generation and the next change. Every change path that sees
     * it true resets it and calls addToGenerateList again.
     */
    private boolean codeGenerated;

    // alias Strings
    // register alias
    public static final String CMP_ENABLE = "CON";
    /**
     * Alias keys passed to getOptionByAlias and updateSelectedInitializerByAlias; each maps to a
     * register setting in the module data.
     */
    public static final String CMP_OUTPUT_ENABLE = "COE";
    public static final String EVENT_POLARITY = "EVPOL";
    public static final String POS_INPUT = "CREF";
    public static final String NEG_INPUT = "CCH";
    public static final String OUTPUT_POLARITY = "CPOL";

    // options
    public static final String CMP_CPOL_INV = "inverted";
    public static final String CMP_CPOL_NINV = "not inverted";
    /**
     * Setting name written directly with the value "BGBUF1" when the inverting input is switched
     * to a BGBUF option.
     */
    public static final String BUF_REF = "BUFREF";
    
    // Use Interrupt
    public static final String USE_CMP_INTERRUPT = "cmpint";
    // Global settings
    public static final String CMP_INTERRUPT = "CMI";
    // Used Interrupt - pre. & handler for code gen.
    public static final String CMP_INTERRUPT_GLOBAL_SETTING = "CMI";
    /**
     * Display text and handler name passed together with the CMI key to addToIntSrcList.
     */
    public static final String CMP_INTERRUPT_DISPLAY = "Compare Interrupt";
    public static final String CMP_INTERRUPT_FUNCTION_NAME = "ISR";

    // Alerts
    private static final int ALERT_ID_NO_NEG_REF = 0;
    /**
     * Each alert id pairs with the message on the next line; reportAlert and removeAlert work by
     * id, so one alert per missing pin can be shown and cleared.
     */
    private static final String ALERT_MESSAGE_NO_NEG_REF = "Please select the Inverting Input Pin from the Pin Manager";
    private static final int ALERT_ID_NO_POS_REF = 1;
    private static final String ALERT_MESSAGE_NO_POS_REF = "Please select the Non-Inverting Input Pin from the Pin Manager";
    private static final int ALERT_ID_NO_COUT = 2;
    private static final String ALERT_MESSAGE_NO_COUT = "Please select the Output Pin from the Pin Manager";

    // pins
    private Pin pinCOUT;
    /**
     * Pins currently held by this instance: output, non-inverting input and inverting input. Null
     * means none is held; cleanUp releases any that are non-null.
     */
    private Pin pinPOS;
    private Pin pinNEG;

    /**
     * Only passes the module and mode name up; the viewer stays null until enableMode.
     */
    public Cmp_controlv4DefaultMode ( Module moduleBase ) {
        super( moduleBase, "CMP" );
    }

    /**
     * Called when the pin manager assigns a pin to this module. It dispatches on substrings of the
     * pin's function name, records the pin, configures it, clears the matching alert, stores the
     * choice in the selected initializer and redisplays. It calls the viewer, so it relies on
     * enableMode having run, and it always returns null.
     */
    public String pinAllocated( Pin pin ) {
        String pinCheck = pin.getFunctionName();
        
        // "OUT" is tested first, so a function name containing it is treated as the output even if
        // it also contains an input tag. For instance 1 the custom name becomes C1OUT.
        if ( pinCheck.contains( "OUT" ) ) {
            // Assign settings to pin
            String pinName = "C" + model.getInstanceNumber() + "OUT";
            // register Pin
            pinCOUT = pin;
            // set pin values according to fixed settings
            setOutputPin( pin, pinName );
            // remove alerts
            removeAlert( ALERT_ID_NO_COUT );
            // update output box
            viewer.setOutput(true);
            
           // assign alias values to register settings
            model.updateSelectedInitializer(Cmp_controlv4DefaultMode.CMP_OUTPUT_ENABLE, "enabled");
        } else if (pinCheck.contains("INA")){
            // non inverting input
            pinPOS = pin;
            // The function name is used both as the pin's custom name and as the POS_INPUT option
            // value, so the viewer can show the pin as the selected input.
            setAnalogPin(pin, pinCheck);
            removeAlert(ALERT_ID_NO_POS_REF);
           // assign alias values to register settings
             model.updateSelectedInitializer(Cmp_controlv4DefaultMode.POS_INPUT, pinCheck);
            
        } else if (pinCheck.contains("INB") | pinCheck.contains("INC")  | pinCheck.contains("IND") ){
           // The inverting input held before is released; the new pin is recorded and
           // configured as analog below.
           PCGManager.getManager().releasePin( pinNEG );
            // inverting input
            pinNEG = pin;
            // The previous inverting pin is released first because only one pinNEG is tracked, so
            // a second inverting pin replaces the first.
            setAnalogPin(pin, pinCheck);
            removeAlert(ALERT_ID_NO_NEG_REF);
           // assign alias values to register settings
            model.updateSelectedInitializer(Cmp_controlv4DefaultMode.NEG_INPUT, pinCheck);
        }
        
        // Refreshes all viewer controls from the selected initializer so the new pin choice shows
        // up.
        displayCurrentInitializerSettings();
        return null;
    }

    /**
     * Pin-manager callback for a pin taken away. The output is matched against the stored pin with
     * equals, while the inputs are matched by function-name substring. Losing an input raises its
     * alert; losing the output only clears the viewer's output indicator.
     */
    public void pinDeallocated(Pin pin) {
        String pinCheck = pin.getFunctionName();
        
        if ( pin.equals( pinCOUT ) ) {
            pinCOUT = null;
            viewer.setOutput(false);
        } else if (pinCheck.contains("INA")) {
            pinPOS = null;
            reportAlert( ALERT_ID_NO_POS_REF, ALERT_MESSAGE_NO_POS_REF );

        } else if (pinCheck.contains("INB") | pinCheck.contains("INC")  | pinCheck.contains("IND") ){
            pinNEG = null;
            reportAlert( ALERT_ID_NO_NEG_REF, ALERT_MESSAGE_NO_NEG_REF );
        }
            
    }

    /**
     * Builds an initializer that holds the register interface of every register in the module
     * data. It appends it, selects it and turns the comparator enable on. With two existing
     * initializers, size() - 1 is 2 after the add, which is the new one.
     */
    private void addNewInitializer(String name) {
        // create a new initializer

        Initializer init = new Initializer( name );
        ModuleData moduleData = super.getModuleData();

        //add registers to initializer from module data
        Iterator < Register > registersIterator = moduleData.getRegistersIterator();
        while ( registersIterator.hasNext() ) {
            init.add( registersIterator.next().getRegisterInterface() );

        }
        model.addInitializer( init );
        model.setSelectedInitializer( model.getInitializers().size() - 1 );
        model.updateSelectedInitializerByAlias( Cmp_controlv4DefaultMode.CMP_ENABLE, "enabled" );

    }

    /**
     * Reads the six aliased options from the selected initializer and pushes them to the viewer
     * with the selected index. Both the model selection and the viewer must exist when it is
     * called.
     */
    private void displayCurrentInitializerSettings() {
        // get the selected initializer from the model
        Initializer initializer = model.getSelectedInitializer();
        int selectedInitializerIndex = model.getSelectedInitializerIndex();
        // pass setting strings to viewer and update.
        viewer.displayCurrentInitializerSettings(
                selectedInitializerIndex,
                initializer.getOptionByAlias( Cmp_controlv4DefaultMode.CMP_ENABLE ),
                initializer.getOptionByAlias( Cmp_controlv4DefaultMode.CMP_OUTPUT_ENABLE ),
                initializer.getOptionByAlias( Cmp_controlv4DefaultMode.OUTPUT_POLARITY ),
                initializer.getOptionByAlias( Cmp_controlv4DefaultMode.EVENT_POLARITY),
                initializer.getOptionByAlias( Cmp_controlv4DefaultMode.POS_INPUT ),
                initializer.getOptionByAlias( Cmp_controlv4DefaultMode.NEG_INPUT ));

    }

    public ModeContainer getViewer() {
        return viewer;
    }

    public void enableMode() {
        
        ModuleData data = super.getModuleData();
        codeGenerated = false;

        // create default initializer
        if (model.getInitializers().isEmpty()) {
            // Only a fresh instance with no initializers gets the default "Initialize" entry and
            // the interrupt turned off. After reloadConfiguration the reloaded initializers are
            // kept.
            addNewInitializer("Initialize");
            model.setGlobalSetting(Cmp_controlv4DefaultMode.CMP_INTERRUPT_GLOBAL_SETTING, "false");
        }

        // create new instance of viewer with active settings (or none) 
        viewer = new Cmp_controlv4DefaultModeViewer(model.getInitializers(),
                data.getSettingByAlias(Cmp_controlv4DefaultMode.EVENT_POLARITY),
                data.getSettingByAlias(Cmp_controlv4DefaultMode.POS_INPUT), data.getSettingByAlias(Cmp_controlv4DefaultMode.NEG_INPUT));

        // make sure the interrupt setting exists
        if (model.getGlobalSettings() == null || !model.getGlobalSettings().containsKey(Cmp_controlv4DefaultMode.CMP_INTERRUPT_GLOBAL_SETTING)) {
            // A reloaded configuration that did not save the interrupt setting lacks the key.
            // Adding "false" here keeps the get(...).equals call below from failing on a missing
            // entry.
            model.setGlobalSetting(Cmp_controlv4DefaultMode.CMP_INTERRUPT_GLOBAL_SETTING, "false");
        }
        
        // control 'Use Interrupt' selector
        // first check if property already exists & installed Otherwise its false.
        if ((PCGManager.getManager().getProperty(Cmp_controlv4DefaultMode.USE_CMP_INTERRUPT) == null)
                || (PCGManager.getManager().getProperty(Cmp_controlv4DefaultMode.USE_CMP_INTERRUPT).equals(getModuleName()))) {
            
            // The "cmpint" property holds the name of the instance that owns the comparator
            // interrupt. If it is unset or names this module, the checkbox is enabled and shows
            // the stored setting, and a stored "true" reclaims ownership. Otherwise another
            // instance owns it: for example, with CMP1 owning it, CMP2 gets a disabled checkbox
            // and its setting forced to "false".
            boolean useCmpInterrupt = model.getGlobalSettings().get(Cmp_controlv4DefaultMode.CMP_INTERRUPT_GLOBAL_SETTING).equals("true");
            viewer.enableUseInterrupt(true);
            viewer.setUseInterrupt(useCmpInterrupt);
            if (useCmpInterrupt) {
                PCGManager.getManager().putProperty(Cmp_controlv4DefaultMode.USE_CMP_INTERRUPT, getModuleName(), moduleBase);
            }
        } else {
            viewer.enableUseInterrupt(false);
            model.setGlobalSetting(Cmp_controlv4DefaultMode.CMP_INTERRUPT_GLOBAL_SETTING, "false");
            viewer.setUseInterrupt(false);
        }
        // additional setup for interrupts
        if (model.getUseInterrupt()) {
                    // Registers the interrupt source again when the model reports the interrupt in
                    // use, such as after a reload that stored "true".
                    addToIntSrcList(CMP_INTERRUPT_GLOBAL_SETTING, CMP_INTERRUPT_DISPLAY, CMP_INTERRUPT_FUNCTION_NAME);
            }

        // Listens for changes of interrupt ownership so propertyChange can enable or disable this
        // instance's checkbox.
        PCGManager.getManager().addPropertyChangeListener(Cmp_controlv4DefaultMode.USE_CMP_INTERRUPT, this);
        viewer.setName(getModuleName());
        viewer.addViewerListener(this);
        // Runs last so the viewer starts out showing the selected initializer's values.
        displayCurrentInitializerSettings();  
    }

    /**
     * Additional tasks to perform that require the module mode to be probably ready
     * - registers the PCG listener, adds to the generate list and requests focus
     */
    public void additionalActions() {
        // Must follow enableMode. It subscribes to PCG events such as configuration-bit changes
        // and queues the module for generation.
        PCGManager.getManager().addPCGListener( this );
        addToGenerateList();
        needsFocus();
    }

    public void cleanUp() {
        
        // Teardown mirrors enableMode and additionalActions: listeners, interrupt, model, viewer,
        // then pins.
        PCGManager.getManager().removePCGListener( this );
        PCGManager manager = PCGManager.getManager();
        if (model != null) {
            // Remove interrupt from list
            if (model.getGlobalSettings() != null && model.getGlobalSettings().containsKey(Cmp_controlv4DefaultMode.CMP_INTERRUPT_GLOBAL_SETTING)
                    && model.getGlobalSettings().get(Cmp_controlv4DefaultMode.CMP_INTERRUPT_GLOBAL_SETTING).equals("true")) {
                // The ownership property and interrupts are dropped only when this instance had
                // the interrupt set to "true", so an instance that never owned it cannot clear
                // another instance's claim.
                manager.removeProperty(Cmp_controlv4DefaultMode.USE_CMP_INTERRUPT);
                removeAllInterrupts();
            }
            model.cleanUp();
        }
        manager.removePropertyChangeListener(Cmp_controlv4DefaultMode.USE_CMP_INTERRUPT, this);
        
        if ( viewer != null ) {
            viewer.removeViewerListener( this );
            viewer.cleanUp();
            viewer = null;

        }  
        // Each pin is released and nulled, so a second cleanUp call finds nothing left to release.
        if ( pinPOS != null ) {
            manager.releasePin( pinPOS );
            pinPOS = null;
        }
        if ( pinNEG != null ) {
            manager.releasePin( pinNEG );
            pinNEG = null;
        }
        if ( pinCOUT != null ) {
            manager.releasePin( pinCOUT );
            pinCOUT = null;
        }
    }

    /**
     * Called before saving a configuration.  Provide configuration settings back
     * to save them.
     */
    public SaveConfigurationData getSaveConfiguration() {
        // Saves every initializer plus the interrupt flag as the string "true" or "false".
        // reloadConfiguration reads it back under the same CMI key.
        SaveConfigurationData retVal = new SaveConfigurationData(model.getInitializers());
        retVal.addSetting( Cmp_controlv4DefaultMode.CMP_INTERRUPT_GLOBAL_SETTING, Boolean.toString( model.getUseInterrupt() ));
        retVal.setSaveProperty( "mcc.save.pin", "auto" );
        return retVal;
    }
    
    /**
     * Get the short configuration name, something descriptive of settings
     * @return descriptive configuration name
     */
    public String getConfigurationDescription() {
        return this.getModeName();
    }

    /**
     * Called when code generation is successful; used to remove the item from the
     * list of items that need to register for code generation if needed
     *
     */
    public void codeGenerationSuccessful() {
        // Taking the module off the generate list and setting codeGenerated lets the next change
        // put it back.
        removeFromGenerateList();
        codeGenerated = true;
    }

    /**
     * Called when code generation has failed.
     *
     */
    public void codeGenerationFailed() {
    }

    /**
     * Returns the data model that provides the backing for the module
     *
     * @return the data model that provides the backing for the module
     */
    @Override
    public ModuleConfigurationModel getDataModel() {
        return model;
    }

    /**
     * Process data that is provided regarding a saved configuration.
     *
     * @param data Reloaded data for the module's configuration.
     */
    @Override
    public String reloadConfiguration( ReloadModuleData data ) {
        // for each initializer in the reloaded data, create an initializer
        Iterator < ReloadModuleData.ReloadedInitializer > initializers = data.getInitializersIterator();
        // Each saved initializer is rebuilt from the current register interfaces, and its saved
        // options are then applied by setting name. A setting saved under a name the registers no
        // longer have is passed to setOption unchanged.
        ModuleData moduleData = super.getModuleData();

        while ( initializers.hasNext() ) {
            ReloadModuleData.ReloadedInitializer next = initializers.next();
            Initializer init = new Initializer( next.getName() ); // name of next initializer
            init.setComment( next.getComment() );

            // add registers to initializer from module data
            Iterator < Register > registersIterator = moduleData.getRegistersIterator();
            while ( registersIterator.hasNext() ) {
                init.add( registersIterator.next().getRegisterInterface() );
            }
            
            // Add settings to the registers
            Iterator < String > settings = next.getSettings();
            while ( settings.hasNext() ) {
                String settingName = settings.next();
                init.setOption( settingName, next.getOption( settingName ));
            }

            // Initializers are appended in saved order; the selection is left to the model.
            model.addInitializer( init );
        }

        String otherSettingOption = data.getOtherSettingOption(Cmp_controlv4DefaultMode.CMP_INTERRUPT_GLOBAL_SETTING );
        // The interrupt is restored only for an exact saved "true"; a missing or other value
        // leaves the key absent, and enableMode then stores "false".
        if ( otherSettingOption != null && otherSettingOption.equals( "true" )) {
            model.setGlobalSetting(Cmp_controlv4DefaultMode.CMP_INTERRUPT_GLOBAL_SETTING, "true");
            model.addUsedInterrupt( getModuleData().getInterrupt(Cmp_controlv4DefaultMode.CMP_INTERRUPT_GLOBAL_SETTING) );
        }

        return null;
    }


    /**
     * Returns the template C file
     */
    public String getCTemplate() {
        // Classpath resource paths for the templates used at code generation; the H template
        // follows the same scheme.
        return "/altetix/templates/template_c.c";
    }

    /*
     * Returns the template H file
     */
    public String getHTemplate() {
        return "/altetix/templates/template_h.h";

    }

    //*******************************************************************
    // Event Handling
    //*******************************************************************
    /**
     * PCG Event Listener
     *
     * @param evt listens for a change in any PCG setting
     */
    public void pcgSettingChanged ( PCGEvent evt ) {
        // Only events whose source is the PCGManager are handled; all others are ignored.
        Object source = evt.getSource();
        if ( source instanceof PCGManager ) {
            pcgManagerActionPerformed( evt );
        }
    }

    /**
     * Viewer Event Listener
     *
     * @param ve listens for events coming from the viewer
     */
    public void viewerChanged ( ViewerEvent ve ) {

        // "action" events change the initializer list or selection, while "setting" events change
        // one option. Some options also claim or release pins and modules before being written.
        String property = ve.getProperty();
        String type = ve.getType();

        if ( type.equals("action") ){
            viewerAction(ve);
        }else if (type.equals("setting")){
            String option = ve.getValue().toString();
        // Both interrupt property names are handled alike. "enabled" registers the source, stores
        // "true" and claims "cmpint" with this module's name. Anything else undoes those three
        // steps, and storing null in the property lets other instances re-enable their checkbox
        // through propertyChange.
        if (property.equals(Cmp_controlv4DefaultModeViewer.INTERRUPT_CHANGED) | property.equals(Cmp_controlv4DefaultMode.CMP_INTERRUPT)){
            if (option.equals("enabled")){
                addToIntSrcList(
                    CMP_INTERRUPT_GLOBAL_SETTING,
                    CMP_INTERRUPT_DISPLAY,
                    CMP_INTERRUPT_FUNCTION_NAME);
                model.setGlobalSetting(Cmp_controlv4DefaultMode.CMP_INTERRUPT_GLOBAL_SETTING, "true");
                PCGManager.getManager().putProperty(USE_CMP_INTERRUPT, getModuleName(), moduleBase);
            } else {
                removeFromIntSrcList(Cmp_controlv4DefaultMode.CMP_INTERRUPT_GLOBAL_SETTING);
                model.setGlobalSetting(Cmp_controlv4DefaultMode.CMP_INTERRUPT_GLOBAL_SETTING, "false");
                PCGManager.getManager().putProperty(USE_CMP_INTERRUPT, null, moduleBase);
            }
            // The early return skips the regeneration check at the end; requestFocusAndGenerate
            // does the same check itself.
            needsFocus();
            requestFocusAndGenerate( true );
            return;
            } else if (property.equals(Cmp_controlv4DefaultMode.CMP_OUTPUT_ENABLE)){  // alias
                if (option.equals("enabled")) {
                    // A pin is claimed only if none is held. An available pin that is not a
                    // remappable function is requested and set up as output. A remappable one
                    // raises the alert, since it must be picked in the pin manager and then
                    // arrives through pinAllocated.
                    if (pinCOUT == null) {
                        String pinName = "C" + model.getInstanceNumber() + "OUT";
                        if (PCGManager.getManager().isPinAvailable(pinName, moduleBase)) {
                            if (!PCGManager.getManager().isPPSFunction(pinName, moduleBase)) {
                                Pin pin = PCGManager.getManager().requestPin(pinName, moduleBase);
                                // set pin values according to fixed settings
                                setOutputPin(pin, pinName);
                                // register Pin
                                pinCOUT = pin;
                                // remove alerts
                                removeAlert(ALERT_ID_NO_COUT);
                     
                            } else {
                                reportAlert(ALERT_ID_NO_COUT, ALERT_MESSAGE_NO_COUT);
                            }
                        } else {
                            // If the fixed output pin is taken and another initializer already
                            // enables the output, no alert is raised.
                            if (!model.anyInitializerExceptSelectedUsesByAlias(CMP_OUTPUT_ENABLE, "enabled")) {
                                reportAlert(ALERT_ID_NO_COUT, ALERT_MESSAGE_NO_COUT);
                            }
                        }
                    }
                } else if (option.equals("disabled")) {
                    // The output pin is released only if no other initializer still enables
                    // the output; the pin is shared by all initializers of this
                    // instance.
                    if (!model.anyInitializerExceptSelectedUsesByAlias(CMP_OUTPUT_ENABLE, "enabled")) {
                        if (pinCOUT != null) {
                            PCGManager.getManager().releasePin(pinCOUT);
                            pinCOUT = null;
                        }
                        removeAlert(ALERT_ID_NO_COUT);
                    }
                }
                // The option is written after the pin handling, so the pin checks above run
                // against the old state of the selected initializer.
                model.updateSelectedInitializerByAlias(property, option);
                displayCurrentInitializerSettings();
                
            } else if (property.equals(Cmp_controlv4DefaultMode.POS_INPUT)){ //alias
                //release old module or pin
                String oldValue = model.getSelectedInitializer().getOptionByAlias(Cmp_controlv4DefaultMode.POS_INPUT);
                String negValue = model.getSelectedInitializer().getOptionByAlias(Cmp_controlv4DefaultMode.NEG_INPUT);
                if ( oldValue.contains("INA")){
                    PCGManager.getManager().releasePin(pinPOS);
                    removeAlert(ALERT_ID_NO_POS_REF);
                } else if ( oldValue.equals("CVREF")){
                    if ( !(negValue.contains("voltage"))) {
                        super.releaseModule("CVR", this);
                    }
                } else if ( oldValue.contains("DAC")){
                    // A DAC input is released by the module name stored as the option value
                    // itself.
                    super.releaseModule(oldValue,this);
                }
                // request new input from list and activate
                if ( option.contains("INA")){
                        // The option value is used directly as the pin name. An unavailable pin
                        // leaves pinPOS unchanged and raises the alert.
                        if (PCGManager.getManager().isPinAvailable( option, moduleBase )) {
                            Pin pin = PCGManager.getManager().requestPin( option, moduleBase );
                            pinPOS = pin;
                            setAnalogPin(pin,option);
                            removeAlert(ALERT_ID_NO_POS_REF);
                        } else {
                            reportAlert( ALERT_ID_NO_POS_REF, ALERT_MESSAGE_NO_POS_REF );
                        }
                } else if ( option.equals("CVREF")){
                super.requestModule("CVR", null, null);
                removeAlert(ALERT_ID_NO_POS_REF);
                }else if ( option.contains("DAC")){
                super.requestModule(option, null, null);
                // Switching to a DAC drops any held non-inverting pin.
                PCGManager.getManager().releasePin(pinPOS);
                }

                model.updateSelectedInitializerByAlias( property, option );
                displayCurrentInitializerSettings();
            } else if (property.equals(Cmp_controlv4DefaultMode.NEG_INPUT)) { //alias

                // "IN" matches any pin option, such as INB to IND. A "voltage" option shares the
                // CVR module with a CVREF positive input, so CVR is released only when the
                // positive input is not CVREF.
                String oldValue = model.getSelectedInitializer().getOptionByAlias(Cmp_controlv4DefaultMode.NEG_INPUT);
                String posValue = model.getSelectedInitializer().getOptionByAlias(Cmp_controlv4DefaultMode.POS_INPUT);
                if (oldValue.contains("IN")){
                    removeAlert(ALERT_ID_NO_NEG_REF);
                    PCGManager.getManager().releasePin(pinNEG);
                } else if (oldValue.contains("voltage")){
                    if ( !(posValue.contains("CVREF"))){
                        super.releaseModule("CVR",this);
                    }
                }
                if (option.contains("IN")) {
                    if (PCGManager.getManager().isPinAvailable(option, moduleBase)) {
                        Pin pin = PCGManager.getManager().requestPin(option, moduleBase);
                        pinNEG = pin;
                        setAnalogPin(pin, option);

                    } else {
                        reportAlert(ALERT_ID_NO_NEG_REF, ALERT_MESSAGE_NO_NEG_REF);
                    }
                } else if ( option.contains("voltage")){
                super.requestModule("CVR", null, null);
                PCGManager.getManager().releasePin(pinNEG);
                } else if ( option.contains("BGBUF")){
                // A BGBUF option also writes the buffer reference register setting and frees any
                // held inverting pin.
                model.updateSelectedInitializer(BUF_REF, "BGBUF1");
                PCGManager.getManager().releasePin(pinNEG);
                }

                model.updateSelectedInitializerByAlias(property, option);
                displayCurrentInitializerSettings();
            } else {
                // Any other setting is stored under its property name without side effects.
                viewerSetting(ve);
            }
        }

        // mark the module for code generation again after a viewer change
        if (codeGenerated && !property.equals("initializerChanged")) {
            // A change to the initializer selection alters no setting, so it alone does not
            // requeue generation. Adding, removing, renaming and option changes do.
            codeGenerated = false;
            addToGenerateList();
        }
    }

    private void viewerAction(ViewerEvent ve ){
        
        String property = ve.getProperty();
        if (property.equals("addInitializer")) {
            // The new name is made unique among existing initializers from the base
            // "initializerNew".
            addNewInitializer(Initializer.getInitializerUniqueName("initializerNew", model.getInitializers()));
            displayCurrentInitializerSettings();
        } else if (property.equals("removeInit")) {
            // After removal the display shows whichever initializer the model selects next.
            model.removeSelectedInitializer();
            displayCurrentInitializerSettings();
        } else if (property.equals("initializerChanged")) {
            // The event value must be an Integer index, otherwise the cast throws
            // ClassCastException.
            int selectedInitializerIndex = (Integer) ve.getValue();
            model.setSelectedInitializer(selectedInitializerIndex);
            displayCurrentInitializerSettings();
        } else if (property.equals("initializerNameChanged")) {
            // Name and comment edits change no displayed option, so no redisplay follows them.
            model.setSelectedInitializerName(ve.getValue().toString());
        } else if (property.equals("initializerComment")) {
            model.setSelectedInitializerComment(ve.getValue().toString());     
        }
    }

    private void viewerSetting ( ViewerEvent ve) {
        // a regular option changed
        String property = ve.getProperty();
        // Unlike the aliased branches, the property is used here as the setting name itself.
        String option = ve.getValue().toString();
        model.updateSelectedInitializer( property, option );
    }

    /**
     * Module Event Listener
     *
     * @param me listens for events that affect the module
     */
    public void moduleChanged ( ModuleEvent me ) {
    }

    /** 
     * Set the module mode needs focus and optional cause generation
     * @param generate true means we should cause generation
     */
    private void requestFocusAndGenerate ( boolean generate ) {
        // The module is requeued only when codeGenerated is true. While it is false, the module
        // has stayed on the generate list since the last addToGenerateList.
        this.needsFocus();

        if ( generate && codeGenerated ) {
            codeGenerated = false;
            addToGenerateList();
        }
    }

    /**
     * Output setup: digital, driven low at start, pull-up off, named after the comparator output,
     * such as C1OUT.
     */
    private void setOutputPin ( Pin pin, String pinName) {
        pin.setCustomName(pinName);
        pin.setDirection(Pin.OUTPUT);
        pin.setDigital(true);
        pin.setStartingValue(false);
        pin.enableWpu(false);
    }
    
    /**
     * Input setup: analog, input direction, starting value low. The pull-up is touched only on
     * pins that have one.
     */
    private void setAnalogPin ( Pin modifiedPin, String customName ) {

        modifiedPin.setDigital(false);
        modifiedPin.setDirection(Pin.INPUT);
        modifiedPin.setStartingValue(false);
        if (modifiedPin.hasWpu()) {modifiedPin.enableWpu(false);}
        modifiedPin.setCustomName(customName);
    }
    
    //*******************************************************************
    // pcgManager Listener
    //*******************************************************************

    private void pcgManagerActionPerformed( PCGEvent ae ) {

        // After a configuration-bit change, both inputs of the selected initializer are checked
        // against pin availability. Alerts are only raised here; they are cleared elsewhere when a
        // pin is obtained.
        if ( ae.getEventType().equals( "cfgBitChanged" )) {
            // Check if selected Pins are in use.

            String negValue = model.getSelectedInitializer().getOptionByAlias(Cmp_controlv4DefaultMode.NEG_INPUT);
            String posValue = model.getSelectedInitializer().getOptionByAlias(Cmp_controlv4DefaultMode.POS_INPUT);
            if ((!PCGManager.getManager().isPinAvailable(negValue, moduleBase))) {
                reportAlert(ALERT_ID_NO_NEG_REF, ALERT_MESSAGE_NO_NEG_REF);
            }

            if ((!PCGManager.getManager().isPinAvailable(posValue, moduleBase))) {
                reportAlert(ALERT_ID_NO_POS_REF, ALERT_MESSAGE_NO_POS_REF);
            }
        } 
    }

    //*******************************************************************

    // Property Change Module
    //*******************************************************************

    /**
     * This method gets called when a bound property is changed.
     * @param evt A PropertyChangeEvent object describing the event source
     * and the property that has changed.
     */
    @Override
    public void propertyChange ( PropertyChangeEvent evt ) {
        // Events arriving before enableMode or after cleanUp are ignored because there is no
        // viewer. A null new value means no owner, so the checkbox is enabled; another module's
        // name disables it; this module's own name leaves it as it is.
        if ( viewer == null ) {
            return;
        }
        if (evt.getNewValue() == null){
            viewer.enableUseInterrupt(true);
        } else {
            if ( !evt.getNewValue().equals( getModuleName() )) {
                viewer.enableUseInterrupt(false);
            }
        }
    }
}
