package com.fr.base;

/**
 * A formula of a result cell: beside its own text it keeps the text restated for the cell's
 * expanded position (transfer content), and whether it has run there.
 */
public class ResultFormula extends Formula {

    private String transferContent;
    private boolean executed = false;

    /**
     * Copies the text, result and reserve flag. The transfer content starts unset and executed
     * starts false.
     */
    public ResultFormula(Formula formula) {
        super(formula.getContent());
        setResult(formula.getResult());
        setReserveOnWriteOrAnaly(formula.isReserveOnWriteOrAnaly());
    }

    /**
     * The restated text, or the formula's own text when none was set.
     */
    public String getTransferContent() {
        return transferContent == null ? getContent() : transferContent;
    }

    public void setTransferContent(String transferContent) {
        this.transferContent = transferContent;
    }

    public boolean isExecuted() {
        return executed;
    }

    /**
     * One-way: once set, there is no way to clear it.
     */
    public void setExecuted() {
        this.executed = true;
    }
}
