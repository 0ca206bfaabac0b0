package com.fr.web.platform.module;

/**
 * The pages of the server's management platform, in the order of its menu (pm_module asks for
 * one by its index).
 */
public class ModuleManager {

    private static final ModuleManager INSTANCE = new ModuleManager();

    private final PlatformModule[] modules = {
            new PlatformModule("Log Manager", "?op=fr_log&cmd=fg_manager"),
            new PlatformModule("Error Log", "?op=fr_log&cmd=fg_err"),
            new PlatformModule("Visit State", "?op=fr_resource&cmd=sc_visitstatehtml"),
            new PlatformModule("Report Operation Statistics", "?op=fr_resource&cmd=sc_report_op_stateistics"),
            new PlatformModule("Function List", "?op=fr_resource&cmd=sc_functionlisthtml"),
            new PlatformModule("Sessions", "?op=fr_resource&cmd=pm_view_session"),
            new PlatformModule("Login Board", "?op=fr_resource&cmd=sc_loginboardsetting"),
            new PlatformModule("License", "?op=fr_resource&cmd=sc_version_info")
    };

    private ModuleManager() {
    }

    public static ModuleManager getInstance() {
        return INSTANCE;
    }

    /**
     * The module at an index of the menu.
     *
     * @throws IllegalArgumentException for an index out of the menu
     */
    public PlatformModule getModule(int index) {
        if (index < 0 || index >= modules.length) {
            throw new IllegalArgumentException("No platform module " + index);
        }
        return modules[index];
    }
}
