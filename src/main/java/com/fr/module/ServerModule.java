/*
 * Defines the startup sequence for server modules. After the base registrations it registers the
 * subclass's services, weblet creators, script and style lists and unit test scripts with the
 * global registries, plus a login UI executor when one is supplied. Subclasses provide every list
 * through the abstract methods, which start calls in a fixed order.
 */
package com.fr.module;

import com.fr.base.DefaultNameSpace;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.web.WebletCreator;
import com.fr.stable.web.core.Service;
import com.fr.web.core.action.LoginExecutorRegistry;
import com.fr.web.core.action.LoginUIExecutor;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.factory.WebUnitManager;
import com.fr.web.factory.WebletFactory;

public abstract class ServerModule extends TopModule {

    @Override
    public void start() {
        // Runs TopModule's formula, parameter, calculator and cache registrations before anything
        // here.
        super.start();
        StableFactory.registerDefaultNameSpace(DefaultNameSpace.getInstance());
        ReportDispatcher.registerGroupService(service4Register());//注册服务
        WebletCreator[] webletCreators = webletCreator4Register();//注册weblet
        // The returned array must not be null; an empty one registers nothing.
        for (WebletCreator creator : webletCreators) {
            WebletFactory.registerWebletCreator(creator);
        }

        StableFactory.registerFiles4WebClient(getFiles4WebClient());
        StableFactory.registerChartFiles4WebClient(getChartFiles4WebClient());
        StableFactory.registerChartFiles4IEWebClient(getChartFiles4IEWebClient());
        StableFactory.registerFiles4MobileWebClient(getFiles4MobileWebClient());
        StableFactory.registerCssFiles4WebClient(getCssFiles4WebClient());
        StableFactory.registerCssFiles4MobileWebClient(getCssFiles4MobileWebClient());

        WebUnitManager.getInstance().registerFiles4WebUnitTest(getFiles4WebUnitTest());
        // The default returns null, so nothing is registered unless a subclass overrides the hook.
        if (loginUIExecutor4Register() != null) {
            LoginExecutorRegistry.register(loginUIExecutor4Register());
        }
    }


    /**
     * 需要注册的服务
     */
    public abstract Service[] service4Register();

    /**
     * 注册weblet创建器
     */
    public abstract WebletCreator[] webletCreator4Register();

    /**
     * 单元测试用web文件
     */
    public abstract String[] getFiles4WebUnitTest();

    /**
     * 用于webclient界面的js组件
     */
    public abstract String[] getFiles4WebClient();

    /**
     * 创建图表用的适应web的js文件
     */
    public abstract String[] getChartFiles4WebClient();

    /**
     * 创建用于web配置界面配置图表的js文件
     */
    public abstract String[] getChartFiles4IEWebClient();

    /**
     * 用于移动端html界面的js组件
     */
    public abstract String[] getFiles4MobileWebClient();

    /**
     * web客户端需要加载的CSS文件
     */
    public abstract String[] getCssFiles4WebClient();

    /**
     * 移动端程序html中需要导入的css
     */
    public abstract String[] getCssFiles4MobileWebClient();

    /**
     * Optional hook with a null default; override it to have start register a login UI executor.
     */
    public LoginUIExecutor loginUIExecutor4Register() {
        return null;
    }
}
