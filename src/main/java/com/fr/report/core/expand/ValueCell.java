/*
 * A writable expanded cell (isWritable is true) that stores its own value and, like
 * PageCellElement, delegates position, spans, sequence, style and body links to a CellData. It
 * also holds two lists of expand groups, one for downward and one for sideways expansion, which
 * callers fill through the returned live lists. Parents come from setParents when set and
 * otherwise from the body. getLevel measures the depth of the chain of expanded left parents. Both
 * clone and lightClone give the copy its own CellData.
 */
package com.fr.report.core.expand;

import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.data.core.db.handler.BlobDelegate;
import com.fr.report.cell.AbstractWriteCellElement;
import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;

import java.sql.Blob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 可以Insert Value的Cell
 * 
  */
public class ValueCell extends AbstractWriteCellElement implements ExpandCell {
    /** the expanded parents, set by the host that expanded the cell */
    private CellLink leftParent;
    private CellLink upParent;


	
	private static final long serialVersionUID = 1L;
	protected CellData data;
	/** the groups of records (ExpandCellGroup) this cell heads, down and across */
	private List rowExpandGroups = new ArrayList();
	private List columnExpandGroups = new ArrayList();
    
	
	protected ValueCell(Object value, CellBody report) {
        // A BlobDelegate is loaded into memory only when the body's template cell has GUI
        // attributes not set to show as download; any other value, including a BlobDelegate shown
        // as download, is kept as given.
        if(isDownloadBlob(value, report)){
        	Blob blob = ((BlobDelegate)value).getBlob();
        	if (blob == null) {
        		// A BlobDelegate without a Blob becomes Primitive.NULL.
        		this.value = Primitive.NULL;
        	} else {
        		try {
        			this.value = new BlobDelegate(blob, Utils.inputStream2Bytes(blob.getBinaryStream()));
        		} catch (SQLException e) {
        			// On SQLException only the message is logged and value stays unassigned.
        			FRContext.getLogger().error(e.getMessage());
        		}
        	}
        }else{
            this.value = value;
        }
        
        // The CellData starts at column 0, row 0 with zero spans.
        this.data = new CellData(report);
    }
	
	private boolean isDownloadBlob(Object value, CellBody report) {
	    // The body is dereferenced only when value is a BlobDelegate, so other values accept a
	    // null body; a missing cell element or GUI attribute means the blob is kept as given.
	    return value instanceof BlobDelegate && report.getCellElement() != null && report.getCellElement().getCellGUIAttr() != null
	    && !report.getCellElement().getCellGUIAttr().isShowAsDownload();
    }

	public CellBody getReport() {
        return this.data.getReport();
    }
    
    public void setReport(CellBody report) {
    	this.data.setReport(report);
    }
    
    public void addReport(CellBody report) {
    	this.data.addReport(report);
    }
    
    public List getReports() {
    	return this.data.getReports();
    }
    
    public void setReports(List reports) {
        this.data.setReports(reports);
    }
    
    public void unlinkReport(CellBody report) {
    	this.data.unlinkReport(report);
    }
    
    /**
     * 返回依赖它的所有的ExpandCellBody
     *
     * @return 总是空列表
     */
    public List getDependencies() {
        return this.data.getDependencies();
    }
    
    public CellStyle getCellStyle(){
    	return this.data.getCellStyle();
    }
    
    public CellStyle getCellGUIAttr(){
    	return this.data.getCellGUIAttr();
    }
    
    public ColumnRow getColumnRow() {
        return this.data.getColumnRow();
    }
    
    
    public ExpandCell[] getCellElements() {
        return new ExpandCell[]{ this };
    }
    
    public int getColumn() {
        return this.data.getColumn();
    }
    
    public void setColumn(int column) {
    	this.data.setColumn(column);
    }
    
    public int getColumnSpan() {
        return this.data.getColumnSpan();
    }
    
    public void setColumnSpan(int cSpan) {
    	this.data.setColumnSpan(cSpan);
    }
    
    public int getRow() {
        return this.data.getRow();
    }
    
    public void setRow(int row) {
    	this.data.setRow(row);
    }
    
    public int getRowSpan() {
        return this.data.getRowSpan();
    }

    public void setRowSpan(int rSpan) {
    	this.data.setRowSpan(rSpan);
    }
    

    public void setSequence(int sequence) {
    	this.data.setSequence(sequence);
    }
    
    public int getSequence() {
        return this.data.getSequence();
    }
    
    /**
     * The groups of cells that expand down with this cell, one a record it heads.
     */
    public List getRowExpandGroups() {
        // Returns the live list, not a copy, so adding to it changes this cell.
        return rowExpandGroups;
    }

    /**
     * The groups of cells that expand across with this cell, one a record it heads.
     */
    public List getColumnExpandGroups() {
        return columnExpandGroups;
    }

    public Object getTemplateValue() {
        return this.data.getTemplateValue();
    }
    
    public boolean isWritable() {
        return true;
    }
    
    public String toString() {
        // Needs a body set, since getColumnRow reads through it.
        return "CE:" + this.getColumnRow() + "<" + this.hashCode() + ">";
    }
    
    public Object lightClone() throws CloneNotSupportedException  {
        // lightClone and clone do the same work: a copy from the superclass plus a separate
        // CellData.
        ValueCell e = (ValueCell)super.clone();
        e.data = (CellData) this.data.clone();
        return e;
    }
    
    public Object clone() throws CloneNotSupportedException {
        ValueCell e = (ValueCell)super.clone();
        e.data = (CellData) this.data.clone();
        return e;
    }
    
    public boolean equals(Object o){
	    if(this == o){
	        return true;
	    }
	    if(o instanceof PageCellElement){
	        return ((PageCellElement)o).hashCode() == this.hashCode();
	    }
	        
	    return false;
    }

    public CellBody getBody() {
        return getReport();
    }

    public void setBody(CellBody body) {
        setReport(body);
    }

    public void setParents(CellLink leftParent, CellLink upParent) {
        // A null argument makes its getter fall back to the body's parent.
        this.leftParent = leftParent;
        this.upParent = upParent;
    }

    /**
     * The expanded cell this one expands down with, else its body's left parent.
     */
    public CellLink getLeftParent() {
        // With no own parent and no body, the result is null.
        return leftParent != null || getReport() == null ? leftParent : getReport().getLeftParent();
    }

    public CellLink getUpParent() {
        return upParent != null || getReport() == null ? upParent : getReport().getUpParent();
    }

    public int getLevel() {
        int level = 0;
        // Example: if the left parent P is an expanded cell whose own left parent is not an
        // expanded cell, the level is 1.
        for (CellLink p = getLeftParent(); p instanceof ExpandCell; p = ((ExpandCell) p).getLeftParent()) {
            level++;
        }
        return level;
    }
}
