/*
 * A read-only expanded cell (isWritable is false) that keeps its value itself. It delegates
 * position, spans, sequence, style and body links to one CellData. Its parents in the expansion
 * come from setParents when given and otherwise from its body. getLevel counts how deep the chain
 * of expanded left parents runs. lightClone gives the copy its own CellData, so moving the copy
 * leaves the original's position alone.
 */
package com.fr.report.core.expand;

import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.data.core.db.handler.BlobDelegate;
import com.fr.report.cell.AbstractPageCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.stable.ColumnRow;

import java.sql.Blob;
import java.sql.SQLException;
import java.util.List;

/**
 * 一个手工表,就是模板的Cell,一对一
 */
public class PageCellElement extends AbstractPageCellElement implements ExpandCell {
    /** the expanded parents, set by the host that expanded the cell */
    private CellLink leftParent;
    private CellLink upParent;

	
	private static final long serialVersionUID = 1L;
	
	private CellData data;
    
    PageCellElement( Object value, CellBody report ) {
        // A Blob is read in full into a BlobDelegate that holds its bytes; on SQLException only
        // the message is logged and value is not assigned.
        if(value instanceof Blob){
			Blob blob = (Blob)value;
			try {
				this.value = new BlobDelegate(blob, Utils.inputStream2Bytes(blob.getBinaryStream()));
			} catch (SQLException e) {
				FRContext.getLogger().error(e.getMessage());
			}
        }else{
            this.value = value;
        }
        // The CellData starts at column 0, row 0 with zero spans until the setters run.
        this.data = new CellData( report );
    }
    
    public CellBody getReport() {
        return this.data.getReport();
    }
    
    public void setReport( CellBody report ) {
        this.data.setReport( report );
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
        // A single cell acts as its own one-element set of cells.
        return new ExpandCell[]{ this };
    }

    
    public int getColumn() {
        return this.data.getColumn();
    }
    
    public void setColumn( int column ) {
        this.data.setColumn( column );
    }
    
    public int getColumnSpan() {
        return this.data.getColumnSpan();
    }
    
    public void setColumnSpan( int cSpan ) {
        this.data.setColumnSpan( cSpan );
    }
    
    public int getRow() {
        return this.data.getRow();
    }
    
    public void setRow( int row ) {
        this.data.setRow( row );
    }
    
    public int getRowSpan() {
        return this.data.getRowSpan();
    }

    public void setRowSpan( int rSpan ) {
        this.data.setRowSpan( rSpan );
    }
    

    public void setSequence( int sequence ) {
        this.data.setSequence( sequence );
    }
    
    public int getSequence() {
        return this.data.getSequence();
    }
    
    public Object getTemplateValue() {
        return this.data.getTemplateValue();
    }
    
    public boolean isWritable() {
        return false;
    }
    /**
     * 加一个依赖它的CellReport
     *
     */
    
    public void addReport( CellBody report ) {
        this.data.addReport( report );
    }
    
    public List getReports() {
        return this.data.getReports();
    }

    public void setReports(List reports) {
        this.data.setReports(reports);
    }

    public void unlinkReport( CellBody report ) {
        this.data.unlinkReport( report );
    }
    
    /**
     * 返回依赖它的所有的ExpandCellBody
     *
     * @return 总是空列表
     */
    public List getDependencies() {
        return this.data.getDependencies();
    }
      
    public String toString() {
        // Without a body getColumnRow cannot be read, so the stored column and row are printed
        // instead.
        if( this.getReport() == null ) {
            return "CE:" + this.getColumn() + "," + this.getRow() + "<" + this.hashCode() + ">";
        }
        return "CE:" + this.getColumnRow() + "<" + this.hashCode() + ">";
    }
    
    public Object lightClone() throws CloneNotSupportedException  {
        PageCellElement e = (PageCellElement) super.clone();
        // Cloning the CellData keeps position changes on the copy off the original; the body and
        // reports are still shared.
        e.data = (CellData) this.data.clone();
        return e;
	}
    
    public CellExpandAttr getCellExpandAttr(){
    	// Needs a body whose template cell element is set.
    	return this.getReport().getCellElement().getCellExpandAttr();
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
        // Either argument may be null, and a null parent makes its getter fall back to the body.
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
        // Counts consecutive left parents that are expanded cells; e.g. a cell whose left parent
        // is an expanded cell with a non-expanded parent has level 1, and a cell with no left
        // parent has level 0.
        for (CellLink p = getLeftParent(); p instanceof ExpandCell; p = ((ExpandCell) p).getLeftParent()) {
            level++;
        }
        return level;
    }
}
