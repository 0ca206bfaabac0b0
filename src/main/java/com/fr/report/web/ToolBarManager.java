package com.fr.report.web;

import com.fr.form.ui.ToolBar;
import com.fr.form.ui.Widget;
import com.fr.report.web.button.PrintPreview;
import com.fr.report.web.button.page.First;
import com.fr.report.web.button.page.Last;
import com.fr.report.web.button.page.Next;
import com.fr.report.web.button.page.PageNavi;
import com.fr.report.web.button.page.Previous;
import com.fr.report.web.button.write.Submit;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A toolbar of a web panel.
 */
public class ToolBarManager implements Cloneable {
    private ToolBar toolBar;

    public ToolBarManager() {
    }

    public ToolBarManager(ToolBar toolBar) {
        this.toolBar = toolBar;
    }

    public ToolBar getToolBar() {
        return toolBar;
    }

    public void setToolBar(ToolBar toolBar) {
        this.toolBar = toolBar;
    }

    /**
     * The toolbar's config for the browser.
     */
    public JSONObject toJSONConfig(Repository repository, Calculator calculator) throws JSONException {
        // A manager with no toolbar gives an empty config object rather than null.
        return toolBar == null ? new JSONObject() : toolBar.createJSONConfig(repository, calculator);
    }

    /**
     * The toolbar of the paged preview: the page buttons and print preview.
     */
    public static ToolBarManager createDefaultToolBar() {
        // Each factory call builds new widgets, so managers made by separate calls share no widget
        // objects.
        return new ToolBarManager(new ToolBar(new Widget[]{
                new First(), new Previous(), new PageNavi(), new Next(), new Last(), new PrintPreview()}));
    }

    /**
     * The toolbar of the data analysis panel.
     */
    public static ToolBarManager createDefaultViewToolBar() {
        return new ToolBarManager(new ToolBar(new Widget[]{new PrintPreview()}));
    }

    /**
     * The toolbar of the write panel.
     */
    public static ToolBarManager createDefaultWriteToolBar() {
        return new ToolBarManager(new ToolBar(new Widget[]{new Submit(), new PrintPreview()}));
    }

    public Object clone() throws CloneNotSupportedException {
        ToolBarManager m = (ToolBarManager) super.clone();
        // super.clone shares the toolbar. It is cloned here so that edits to the copy stay out of
        // the original. A null toolbar stays null.
        if (toolBar != null) {
            m.toolBar = (ToolBar) toolBar.clone();
        }
        return m;
    }
}
