/*
 * Stores an expanded cell's position, spans, order number and owning CellBody in compact form, and
 * tracks the CellBodies linked to the cell. Column and row share one long: bits 0 to 30 hold the
 * column and the bits from 31 up hold the row. Column and row spans share one int: the low 9 bits
 * hold the column span and the bits above hold the row span. Style, GUI attributes, template
 * position and template value are read through the owning body, so those calls need a body set.
 */
package com.fr.report.core.expand;

import com.fr.stable.ColumnRow;
import com.fr.stable.FCloneable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 抛离出CellElement紧缩它
 */
public class CellData implements FCloneable, Serializable {
	
	private static final long serialVersionUID = 1L;
	
    /** 列和行压缩成1个long, 合并的列数和行数压缩成1个int */
    private static final int ROW_SPAN_SHIFT = 9;
    /**
     * COLUMN_SPAN_MASK keeps the low 9 bits, so a column span must be below 512 to read back
     * unchanged.
     */
    private static final int COLUMN_SPAN_MASK = (1 << ROW_SPAN_SHIFT) - 1;
    private static final int COLUMN_SPAN_CLEAR_MASK = 0x7FFFFE00;
    private static final int ROW_SHIFT = 31;
    /**
     * COLUMN_MASK keeps the low 31 bits, which is room for every non-negative int column.
     */
    private static final int COLUMN_MASK = ( 1 << ROW_SHIFT ) - 1;
    private static final long COLUMN_CLEAR_MASK = 0x7FFFFFFF80000000L;
    
    /** 列和行压缩成一个long */
    private long columnRowBits = 0;
    /** 合并的列数和行数压缩成一个int */
    private int spanBits = 0;
    /** 所属的CellBody */
    transient CellBody report;
    /** 顺序号 */
    int sequence;
    
    /** 依赖它的CellBody: 只有一个时直接存放, 多个时存为List */
    private Object reports = null;
    
    /**
     * Only the body is set here; position, spans and sequence start at zero.
     */
    CellData( CellBody report ) {
        this.report = report;
    }
    
    /**
     * report is transient, so after deserialization this returns null until setReport is called.
     */
    public CellBody getReport() {
        return this.report;
    }
    
    public void setReport( CellBody report ) {
        this.report = report;
    }
    
    public CellStyle getCellStyle(){
    	return this.report.getCellStyle();
    }
    
    public CellStyle getCellGUIAttr(){
    	return this.report.getCellGUIAttr();
    }
    
    public ColumnRow getColumnRow() {
        return this.report.getColumnRow();
    }
    
    public int getColumn() {
        // Example: column 3 and row 2 are stored as (2 << 31) | 3; masking the low 31 bits gives
        // back 3.
        return (int)( columnRowBits & COLUMN_MASK );
    }
    
    public void setColumn( int column ) {
        checkNonNegative( column );
        // Clearing the low 31 bits first keeps the row while the column is replaced.
        columnRowBits &= COLUMN_CLEAR_MASK;
        columnRowBits |= column;
    }
    
    public int getColumnSpan() {
        return spanBits & COLUMN_SPAN_MASK;
    }
    
    public void setColumnSpan( int cSpan ) {
        checkNonNegative( cSpan );
        // Clears only the column span bits and keeps the row span; e.g. spans 2 across and 3 down
        // are stored as (3 << 9) | 2 = 1538.
        spanBits &= COLUMN_SPAN_CLEAR_MASK;
        spanBits |= cSpan;
    }
    
    public int getRow() {
        // Shifting right by 31 drops the column; for (2 << 31) | 3 this gives 2.
        return (int)( columnRowBits >> ROW_SHIFT );
    }
    
    public void setRow( int row ) {
        checkNonNegative( row );
        long lRow = row;
        // Masking keeps only the column before the new row is ORed in; widening to long first
        // keeps the shift from overflowing an int.
        columnRowBits &= COLUMN_MASK;
        columnRowBits |= lRow << ROW_SHIFT;
    }
    
    public int getRowSpan() {
        // For the stored 1538 this gives 1538 >> 9 = 3.
        return spanBits >> ROW_SPAN_SHIFT;
    }
    
    public void setRowSpan( int rSpan ) {
        checkNonNegative( rSpan );
        spanBits &= COLUMN_SPAN_MASK;
        spanBits |= rSpan << ROW_SPAN_SHIFT;
    }
    
    public void setSequence( int sequence ) {
        this.sequence = sequence;
    }
    
    public int getSequence() {
        return this.sequence;
    }
    
    public Object getTemplateValue() {
        // Reads the value of the template cell behind the owning body.
        return this.report.getCellElement().getValue();
    }
    
    private void checkNonNegative( int value ) {
        if( value < 0 ) {
            // All four setters reject negatives, since a negative value would set high bits that
            // belong to the other field.
            throw new IllegalArgumentException( "Argument must >= 0 , but is " + value );
        }
    }
    
    /**
     * 加一个依赖它的CellReport
     *
     */
    
    void addReport( CellBody report ) {
        // Stores a single body directly and switches to a list on the second one, e.g. adding A
        // then B gives [A, B]; duplicates are kept.
        if (reports == null) {
            reports = report;
        } else if (!(reports instanceof List)) {
            List list = new ArrayList(2);
            list.add(reports);
            list.add(report);
            reports = list;
        } else {
            ((List)reports).add(report);
        }
    }
    
    List getReports() {
        // Returns read-only lists: an empty list, a one-element copy, or an unmodifiable view of
        // the live list.
        if( reports == null ) {
            return Collections.EMPTY_LIST;
        }else if (!(reports instanceof List)) {
            ArrayList list = new ArrayList(1);
            list.add(reports);
            return Collections.unmodifiableList(list);
        } else {
            return Collections.unmodifiableList((List)reports);
        }
    }
    
    /**
     * 空实现
     *
     * @param report ExpandCellBody
     */
    void unlinkReport( CellBody report ) {
    }
    
    /**
     * 返回依赖它的所有的CellBody
     *
     * @return 总是空列表
     */
    List getDependencies() {
        return Collections.EMPTY_LIST;
    }
    
    public Object clone() throws CloneNotSupportedException {
        // Shallow copy: the clone shares the body and the reports object with the original.
        return super.clone();
    }

    public void setReports(List reports) {
        // Stores the given list itself, so later addReport calls append into it.
        this.reports = reports;
    }

}
