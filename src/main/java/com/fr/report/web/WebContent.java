package com.fr.report.web;

import com.fr.form.event.Observer;

/**
 * The settings of one web panel (page, view or write): its toolbars and its event listeners.
 */
public abstract class WebContent extends Observer {
    private ToolBarManager[] toolBarManagers;

    /**
     * The panel's own toolbars, or null when it uses the default ones.
     */
    public ToolBarManager[] getToolBarManagers() {
        return toolBarManagers;
    }

    public void setToolBarManagers(ToolBarManager[] toolBarManagers) {
        this.toolBarManagers = toolBarManagers;
    }

    public Object clone() throws CloneNotSupportedException {
        WebContent c = (WebContent) super.clone();
        // A null array stays null in the clone, so the clone also uses the default toolbars.
        if (toolBarManagers != null) {
            // A new array of cloned managers is built so that the clone shares neither the array
            // nor its managers.
            c.toolBarManagers = new ToolBarManager[toolBarManagers.length];
            for (int i = 0; i < toolBarManagers.length; i++) {
                c.toolBarManagers[i] = (ToolBarManager) toolBarManagers[i].clone();
            }
        }
        return c;
    }
}
