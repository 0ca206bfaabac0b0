package com.fr.report.cell;

import com.fr.form.ui.Widget;

/**
 * A cell that can hold a widget.
 */
public interface WidgetAttrElem {

    Widget getWidget();

    /**
     * Takes the widget as given; this interface sets no rule on null.
     */
    void setWidget(Widget widget);
}
