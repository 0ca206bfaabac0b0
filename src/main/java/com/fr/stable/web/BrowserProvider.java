package com.fr.stable.web;

/**
 * 提供当前正使用的浏览器的标识
 */
public interface BrowserProvider {

    /**
     * 得到浏览器的类型的字符串，如果为"ie",则说明用的浏览器是ie内核
     * @return 浏览器类型字符串
     */
    public String getBrowser();

    /**
     * The URL of an installer for the Flash player.
     */
    public String getFlashPlayerInstallerURL();

    /**
     * 返回默认的IE内核的浏览器
     * @return true：使用IE浏览器 false：使用非IE浏览器
     */
    public boolean isIE();

    /**
     * 用于判断当前页面内容是否是Quirks模式
     */
    public boolean isQuirksModel();

    /**
     * 用于判断某个浏览器打印时,是否提供居中操作
     * @return true：提供居中操作
     */
    public boolean shouldWrapCenter();



    /**
     * Whether zoom CSS needs relative positioning in this browser.
     */
    public boolean shouldRelativePosition4ZoomCSS();

    /**
     * 用于在生成jsonObj的时候判断某个浏览器是否要添加vml
     * @return true：需要添加vml
     */
    public boolean shouldConsiderVML();

    /**
     * 判断某个浏览器时候需要canvas
     * @return true:需要
     */
    public boolean supportCanvas();

    /**
     * 是否需要写出可调整大小的特性
     * @return true:需要处理
     */
    public boolean shouldWriteResizableFeature();

    /**
     * 判断当前浏览器是否支持box模式
     * @return 支持box模式，true，否则false
     */
    public boolean supportBoxModel();

    /**
     * 是否需要考虑td重的问题
     * @return true：处理， false：不处理
     */
    public boolean shouldConsiderHeavyTD();

    /**
     * 在table的最后一列添加一列，用于修复table边框的问题
     * @return true：需要添加，false：不需要添加
     */
    public boolean shouldDoSomeStuff4MissingRightBorderOfTable();

    /**
     * 是否需要考虑lineborder
     * @return true：需要考虑，false：不需要考虑
     */
    public boolean shouldConsiderLineBorder();

    /**
     * 是否只处理末尾的隐藏行
     * @param forSelect ： 用于填报中是否要选择填报的区域
     * @return true：处理这些行，false：不处理
     */
    public boolean justDealWithTheHiddenRowsOfTail(boolean forSelect);

    /**
     * 是否需要写一个隐藏行在table的最后
     * @return true：ie支持隐藏的行
     */
    public boolean shouldAddHiddenTr();

    /**
     * 是否需要根据borderwidth调整painter的width
     * @return true：需要调整
     */
    public boolean shouldModifyWidth4PainterAccordingToBorderWidth();

    /**
     * Each of the methods below answers a rendering question for the current browser, in the same
     * way as the documented ones above.
     */
    public boolean supportTransparentImage();

    public boolean isMobile();

    public boolean isUseTDWidthInTable();

    public boolean isNoBlurInImage();

    public boolean needAdjustLineHeight();

    public boolean countHiddenItemForSpan();
}
