package com.fr.stable.script;

/**
 * Holds the calculator and the value converter that the server's modules registered.
 */
public class CalculatorProviderContext {

    /**
     * Null until a module registers one, so callers must allow for null.
     */
    private static CalculatorProvider provider = null;
    /**
     * Never null: setValueConverter replaces null with the default.
     */
    private static ValueConverter valueConverter = ValueConverter.DEFAULT;

    private CalculatorProviderContext() {
    }

    public static void registerCalculatorProvider(CalculatorProvider calculatorProvider) {
        provider = calculatorProvider;
    }

    public static CalculatorProvider getCalculatorProvider() {
        return provider;
    }

    /**
     * A null converter puts the default one back.
     */
    public static void setValueConverter(ValueConverter converter) {
        valueConverter = converter == null ? ValueConverter.DEFAULT : converter;
    }

    public static ValueConverter getValueConverter() {
        return valueConverter;
    }
}
