// Stand-in for the host's core API: one named set of register values of a module.
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.ArrayList;
import java.util.List;

public class Initializer {
    private String name;
    private String comment = "";
    private final List<Register> registers = new ArrayList<>();

    public Initializer(String name) {
        this.name = name;
    }

    /** base where no initializer has that name, else base followed by the first free 1, 2, ... */
    public static String getInitializerUniqueName(String base, List<Initializer> initializers) {
        String candidate = base;
        for (int n = 1; isTaken(candidate, initializers); n++) {
            candidate = base + n;
        }
        return candidate;
    }

    private static boolean isTaken(String name, List<Initializer> initializers) {
        return initializers.stream().anyMatch(i -> i.getName().equals(name));
    }

    public void add(Register register) {
        registers.add(register);
    }

    public List<Register> getRegisters() {
        return registers;
    }

    public void setOption(String settingName, String option) {
        Register.findSetting(registers, settingName, false).setOption(option);
    }

    public void setOptionByAlias(String alias, String option) {
        Register.findSetting(registers, alias, true).setOption(option);
    }

    /** The option of the setting with that alias, or null where none has it. */
    public String getOptionByAlias(String alias) {
        Setting setting = Register.findSetting(registers, alias, true);
        return setting == null ? null : setting.getOption();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
