/*
 * Supplies the base server module's registrations: the core web services, no weblet creators, no
 * chart scripts, and the script and style sheet paths for desktop, mobile and web unit test pages.
 * Desktop and mobile lists are built by joining one shared list of common files with a few
 * client-specific files, so a path added to a common list reaches both clients. ServerModule.start
 * calls each of these methods and hands the arrays to the matching registries.
 */
package com.fr.module;

import com.fr.stable.ArrayUtils;
import com.fr.stable.web.WebletCreator;
import com.fr.stable.web.core.Service;
import com.fr.web.core.action.UnitTestAction;
import com.fr.web.core.action.LayoutTemplateService;
import com.fr.web.core.action.CoreService;

/**
 * 注册基础服务以及web端需要加载的js和css文件的模块。
 */
public class BaseModule extends ServerModule {
    /**
     * 需要注册的服务
     */
    @Override
    public Service[] service4Register() {
        // A fresh array is built on each call; services obtained through getInstance are shared
        // objects, while the others are newly created each time.
        return new Service[]{
                new UnitTestAction(),
                new CoreService(),
                new LayoutTemplateService(),
                com.fr.web.core.action.ResourceCMD.getInstance(),
                com.fr.web.core.action.ResourceAction.getInstance(),
                new com.fr.web.core.action.UnitResourceAction(),
                new com.fr.web.core.action.DemoPageAction(),
                com.fr.web.core.action.FrBaseService.getInstance(),
        };
    }

    /**
     * 注册weblet创建器
     */
    public WebletCreator[] webletCreator4Register() {

        // Empty array, so the registration loop in ServerModule.start registers no weblet creator
        // for this module.
        return new WebletCreator[0];
    }

    /**
     * web单元测试用的js文件
     */
    public String[] getFiles4WebUnitTest() {
        // Passed to WebUnitManager by ServerModule.start.
        return new String[]{
                "/com/fr/web/core/js/test.jquery.base.js",
                "/com/fr/web/core/js/test.jquery.ux.js",
                "/com/fr/web/core/js/test.widget.ux.js"
        };
    }

    /**
     * 各类web客户端共用的js文件
     */
    private String[] getCommonFiles4WebClient() {
        // Private base list shared by the desktop and mobile script lists; it starts with load.js
        // and the core jQuery extensions, followed by the widget scripts, 28 paths in all.
        return new String[]{
                "/com/fr/web/load.js",
                "/com/fr/web/core/js/events.js",
                "/com/fr/web/core/js/jscroll.js",
                "/com/fr/web/core/js/jquery.base.js",
                "/com/fr/web/core/js/jquery.observer.js",
                "/com/fr/web/core/js/jquery.widget.js",
                "/com/fr/web/core/js/jquery.message.js",
                "/com/fr/web/core/js/jquery.bridge.mobile.js",
                "/com/fr/web/core/js/jLayout.js",
                "/com/fr/web/core/js/jquery.sizes.js",
                "/com/fr/web/core/js/jquery.jlayout.js",
                "/com/fr/web/core/js/jquery.caretInsert.js",
                "/com/fr/web/core/js/jquery.ux.date.js",
                "/com/fr/web/core/js/jquery.tabs.js",
                "/com/fr/web/core/js/widget.menu.js",
                "/com/fr/web/core/js/widget.data.js",
                "/com/fr/web/core/js/widget/widget.quickbutton.js",
                "/com/fr/web/core/js/widget/widget.quicklist.js",
                "/com/fr/web/core/js/widget.container.js",
                "/com/fr/web/core/js/widget.baseeditor.js",
                "/com/fr/web/core/js/widget.button.js",
                "/com/fr/web/core/js/widget.synceditor.js",
                "/com/fr/web/core/js/widget.toolbar.js",
                "/com/fr/web/core/js/widget.plaineditor.js",
                "/com/fr/web/core/js/widget.triggereditor.js",
                "/com/fr/web/core/js/widget.fileeditor.js",
                "/com/fr/web/core/js/widget.layout.js",
                "/com/fr/web/core/js/jquery.tools.js",
        };
    }

    /**
     * web客户端需要加载的js文件
     *
     * @return 需要加载的js文件路径数组
     */
    public String[] getFiles4WebClient() {
        // ArrayUtils.addAll puts the 28 common paths first and the six desktop editor widgets
        // after them, giving 34 paths.
        return (String[]) ArrayUtils.addAll(getCommonFiles4WebClient(),
                new String[]{
                        "/com/fr/web/core/js/widget.comboboxeditor.js",
                        "/com/fr/web/core/js/widget.checkboxeditor.js",
                        "/com/fr/web/core/js/widget.treecomboboxeditor.js",
                        "/com/fr/web/core/js/widget.datetimeeditor.js",
                        "/com/fr/web/core/js/widget.checkboxgroup.js",
                        "/com/fr/web/core/js/widget.radiogroup.js",
                });
    }

    /**
     * 创建图表用的适应web的js文件
     *
     * @return 相关的js文件数组
     */
    public String[] getChartFiles4WebClient() {
        // Shared empty constant, so this module registers no chart scripts.
        return ArrayUtils.EMPTY_STRING_ARRAY;
    }

    /**
     * 创建用于web配置界面配置图表的js文件
     *
     * @return 相关的js文件数组
     */
    public String[] getChartFiles4IEWebClient() {
        // Shared empty constant, so this module registers no chart configuration scripts.
        return ArrayUtils.EMPTY_STRING_ARRAY;
    }

    /**
     * 移动端webclient界面的js组件
     *
     * @return js文件数组
     */
    public String[] getFiles4MobileWebClient() {
        // The 28 common paths followed by the mobile widget script give 29 paths.
        return (String[]) ArrayUtils.addAll(getCommonFiles4WebClient(),
                new String[]{
                        "/com/fr/web/mobile/core/js/mobile.widget.ux.js",
                });
    }

    /**
     * Base list of 18 style sheets used by both the desktop and the mobile clients.
     */
    private String[] getCommonCSSFiles4WebClient() {
        return new String[]{
                "/com/fr/web/core/css/widget/basic/widget.quickbutton.css",
                "/com/fr/web/core/css/widget/basic/widget.quicklist.css",

                "/com/fr/web/core/css/page.css",
                "/com/fr/web/core/css/widget/fr.form.widget.css",
                "/com/fr/web/core/css/jquery.tabs.css",
                "/com/fr/web/core/css/jquery.menu.css",
                "/com/fr/web/core/css/jquery.ux.css",
                "/com/fr/web/core/css/fr.widget.default.css",

                "/com/fr/web/core/css/widget/basic/widget.container.css",
                "/com/fr/web/core/css/widget/basic/widget.button.css",
                "/com/fr/web/core/css/widget/basic/widget.synceditor.css",
                "/com/fr/web/core/css/widget/basic/widget.plaineditor.css",
                "/com/fr/web/core/css/widget/basic/widget.layout.css",

                "/com/fr/web/core/css/widget/basic/widget.fileeditor.css",

                "/com/fr/web/core/css/widget/basic/widget.checkboxeditor.css",
                "/com/fr/web/core/css/widget/basic/widget.comboboxeditor.css",
                "/com/fr/web/core/css/widget/basic/widget.datetimeeditor.css",
                "/com/fr/web/core/css/widget/basic/widget.treeeditor.css",
        };
    }

    /**
     * web客户端需要加载的CSS文件
     */
    @Override
    public String[] getCssFiles4WebClient() {
        // The desktop client uses the common style list unchanged.
        return getCommonCSSFiles4WebClient();
    }

    /**
     * 移动端程序html中需要导入的css
     */
    public String[] getCssFiles4MobileWebClient() {
        // Appends three mobile entries after the 18 common ones, giving 21 paths.
        return (String[]) ArrayUtils.addAll(getCommonCSSFiles4WebClient(), new String[]{
                "/com/fr/web/core/css/widget/basic/widget.quickbutton.css",
                "/com/fr/web/mobile/core/css/picker/mobiscroll.css",

                "/com/fr/web/mobile/core/css/mobile.widget.css",
        });
    }
}
