/*
 * Base for all modules. start registers the formula and parameter XML descriptions, the formula
 * calculator and the cache manager with shared registries. The other methods give defaults: no
 * work on stop, no resources to release, the default value converter, and a new XML tokenizer and
 * writer finder on each call.
 */
package com.fr.module;

import com.fr.base.BaseObjectTokenizer;
import com.fr.base.BaseObjectXMLWriterFinder;
import com.fr.base.Formula;
import com.fr.base.MultiFieldParameter;
import com.fr.base.Parameter;
import com.fr.cache.CacheFactory;
import com.fr.file.CacheManager;
import com.fr.script.Calculator;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.module.Module;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.stable.script.ValueConverter;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.ObjectXMLWriterFinder;

/**
 * 所有模块的父类。
 */
public abstract class TopModule implements Module {

    @Override
    public void start() {
        // Each call pairs a description name with a fresh instance of the matching class.
        StableFactory.registerXMLDescription("FormulaProvider", new Formula()); //注册公式
        StableFactory.registerXMLDescription("Parameter", new Parameter()); //注册参数
        StableFactory.registerXMLDescription("MultiFieldParameter", new MultiFieldParameter()); //注册参数

        CalculatorProviderContext.registerCalculatorProvider(Calculator.createCalculator());//注册公式计算器
        CacheFactory.getInstance().registerCacheProvider(CacheManager.getInstance());//注册缓存管理器
    }

    @Override
    public void stop() {
    }

    @Override
    public boolean isNeedReleaseResource() {
        // Modules report no resources to release unless a subclass overrides this.
        return false;
    }

    @Override
    public ValueConverter valueConverter() {
        return ValueConverter.DEFAULT;
    }

    @Override
    public ObjectTokenizer startXMLReadObjectTokenizer() {
        return new BaseObjectTokenizer();//反序列化bean的自带方法。
    }

    @Override
    public ObjectXMLWriterFinder startObjectXMLWriterFinder() {
        return new BaseObjectXMLWriterFinder();//序列化bean的方法
    }
}
