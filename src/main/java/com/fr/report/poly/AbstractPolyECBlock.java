/*
 * Models one cell block placed inside a poly report sheet, pairing the inherited grid of cells
 * with a name, a block attribute object and a bounding rectangle. Each row or column edit also
 * moves the bounds by the same amount, and setBounds clamps every rectangle and notifies the
 * registered listeners. reCalculateBlockSize snaps the rectangle to the nearest row and column
 * edge, and the same half-cell rule decides which trailing rows and columns are collapsed to zero
 * in the clone that createExecuter hands to the subclass executer. The name, bounds and block
 * attribute are read from and written to XML alongside the inherited cell data.
 */
package com.fr.report.poly;

import com.fr.general.ComparatorUtils;
import com.fr.report.ReportHelper;
import com.fr.report.TemplateReport;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.core.executor.PolySheetExecutor;
import com.fr.report.core.expand.block.BlockExecuter;
import com.fr.report.elementcase.AbstractElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.StringUtils;
import com.fr.stable.core.PropertyChangeListener;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UNITConstants;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Abstract because the executer that runs the block comes from createSheetExecuter in a subclass.
 */
public abstract  class AbstractPolyECBlock extends AbstractElementCase implements TemplateBlock, TemplateElementCase{
    private String blockName; 
    /**
     * Kept private and handed out only as copies from getBounds(), so callers must pass an edited
     * rectangle back through setBounds for it to take effect.
     */
    private UnitRectangle bounds;
    
	private PolyBlockAttr blockAttr;
	
    /**
     * Listeners notified by firePropertyChange(); a clone starts with its own empty list.
     */
    private List createListeners = new ArrayList();
    
    public AbstractPolyECBlock(){
    	
    }
    
    public String getBlockName(){
        return blockName;
    }
    
    public void setBlockName(String blockName){
        this.blockName = blockName;
    }

    public boolean isCells(){
        return true;
    }
    
    /**
     * Creates a default attribute on first access, so this getter never returns null even though
     * the field itself can be null.
     */
    public PolyBlockAttr getBlockAttr() {
    	if(blockAttr ==null){
    		blockAttr = new PolyBlockAttr();
    	}
        return blockAttr;
    }

    public void setBlockAttr(PolyBlockAttr blockAttr) {
        this.blockAttr = blockAttr;
    }
    
	/**
	 * Requires bounds to be set, because getBounds() returns null otherwise. The old height is
	 * read before the change so the difference can be added to the block height, after which the
	 * size is snapped to row and column edges.
	 */
	public void setRowHeight(int row, UNIT height) {
	    FU oldHeight = getRowHeight(row);		    
		super.setRowHeight(row, height);
		
		FU offset = height.subtract(oldHeight);
		
		UnitRectangle r = getBounds();
		r.height = r.height.add(offset);
		setBounds(r);
		
		reCalculateBlockSize();
	}
	

	public void setColumnWidth(int col, UNIT width){
	    FU oldWidth = this.getColumnWidth(col);
		super.setColumnWidth(col, width);
		
		FU offset = width.subtract(oldWidth);
		
		UnitRectangle r = getBounds();
		r.width = r.width.add(offset);
		setBounds(r);
        
		reCalculateBlockSize();
	}


	/**
	 * Grows the height by the default row height, matching the row that was inserted; unlike the
	 * size setters it does not snap afterwards.
	 */
	public void insertRow(int rowIndex){
		super.insertRow(rowIndex);
		UnitRectangle r = getBounds();
		r.height = r.height.add(UNITConstants.DEFAULT_ROW_HEIGHT);
		setBounds(r);		
	}
	
	public void removeRow(int rowIndex){
		// The height has to be read before the row is removed, since afterwards this index refers
		// to the next row.
		FU size = getRowHeight(rowIndex);
		super.removeRow(rowIndex);
		
		UnitRectangle r = getBounds();
		r.height = r.height.subtract(size);
		setBounds(r);		
	}
	
	public void insertColumn(int columnIndex){
		super.insertColumn(columnIndex);
		UnitRectangle r = getBounds();
		r.width = r.width.add(UNITConstants.DEFAULT_COL_WIDTH);
		setBounds(r);				
	}	
	
	public void removeColumn(int columnIndex){
		FU width = getColumnWidth(columnIndex);
		super.removeColumn(columnIndex);
		
		UnitRectangle r = getBounds();
		r.width = r.width.subtract(width);
		setBounds(r);						
		
	}

	
	public UnitRectangle getBounds() {
		// Returns a copy, so edits to the result do not change the block until they go through
		// setBounds.
		return bounds == null ? null : new UnitRectangle(bounds);
	}
	
	/**
	 * Clamps in place: x and y below zero become zero, and width and height are raised to at least
	 * the total column width and row height, so the rectangle always covers the whole grid. The
	 * argument object itself becomes the stored field, and every call notifies the listeners, even
	 * when nothing changed.
	 */
	public void setBounds(UnitRectangle bounds){
		if(bounds.x.less_than_zero()){
			bounds.x = UNIT.ZERO;
		}
		
		if(bounds.y.less_than_zero()){
			bounds.y = UNIT.ZERO;
		}
		
		UNIT totalWidth = ReportHelper.getTotalColumnWidth(this);
		if(bounds.width.subtract(totalWidth).less_than_zero()){
			bounds.width = totalWidth;
		}
		
		UNIT totalHeight = ReportHelper.getTotalRowHeight(this);		
		if(bounds.height.subtract(totalHeight).less_than_zero()){
			bounds.height = totalHeight;
		}
		
		this.bounds = bounds;
		firePropertyChange();
	}
	
	// Snaps the bounds to the nearest row and column boundaries
	public void reCalculateBlockSize(){
		// Requires bounds to be non-null. Rows are walked adding their heights into p until the
		// height left over is less than half the current row. For rows of 20 and a height of 45:
		// 45-0 and 45-20 are not under 10, but 45-40=5 is, so the height becomes 40.
		UNIT p = UNIT.ZERO;
		for(int row = 0; ; row ++){
			FU rh = getRowHeight(row);
			if(bounds.height.toFU() - p.toFU() < rh.toFU() / 2){
				bounds.setHeight(p);
				break;
			}
			p = p.add(rh);
		}
		p = UNIT.ZERO;
		for(int col = 0; ; col ++){
			FU cw = getColumnWidth(col);
			if(bounds.width.toFU() - p.toFU() < cw.toFU() / 2){
				bounds.setWidth(p);
				break;
			}
			p = p.add(cw);
		}
		
		// Passes the field itself back, so setBounds clamps it again and fires the listeners.
		setBounds(bounds);
	}

	
	
	
	
	// Clones the block and collapses the columns and rows lying outside its bounds
	private AbstractPolyECBlock getAbstractPolyECBlock2Show() throws CloneNotSupportedException{
		// The clone has a fresh, empty listener list, so the resizing below notifies no listener
		// of this block.
		AbstractPolyECBlock ep = (AbstractPolyECBlock)this.clone();
		
		UNIT r = FU.ZERO;
		int i = 0;
		if(ep.bounds != null){
			FU cw = getColumnWidth(i);
			// Uses the same half-column rule as reCalculateBlockSize to find the first column that
			// falls outside the bounds width.
			while(!(ep.bounds.width.toFU() - r.toFU() < cw.toFU() / 2)){
				i ++ ;
				r = r.add(cw);
				cw = getColumnWidth(i);
			}
		}
		for(; i < ep.getColumnCount() ; i ++){
			// This goes through the overridden setColumnWidth, so each collapsed column also
			// shrinks the clone's bounds and snaps them again.
			ep.setColumnWidth(i, UNIT.ZERO);
		}
		
		UNIT p = FU.ZERO;
		i = 0;
		if(bounds != null){
			FU rh = getRowHeight(i);
			while(!(bounds.height.toFU() - p.toFU() < rh.toFU() / 2)){
				i ++ ;
				p = p.add(rh);
				rh = getRowHeight(i);
			}
		}
		for(; i < ep.getRowCount() ; i ++){
			ep.setRowHeight(i,  UNIT.ZERO);
		}
		
		return ep;
	}
	
	
	
    public BlockExecuter createExecuter(TemplateReport report, Map map, PolySheetExecutor context){
    	AbstractPolyECBlock ep = null;
    	try {
			ep =getAbstractPolyECBlock2Show();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
    	// A null map is replaced by an empty one, so subclass executers never receive null.
    	if(map==null){
    		// The raw shared empty map is immutable, so executers must not put entries into it.
    		map = Collections.EMPTY_MAP;
    	}
        return createSheetExecuter(report,ep,map,context);
    }
    
    
    /**
     * Gets the trimmed clone, not this block, so anything the executer changes leaves the template
     * untouched.
     */
    protected abstract BlockExecuter createSheetExecuter(TemplateReport report,AbstractPolyECBlock ep, Map map, PolySheetExecutor context);
  
    
    public void addCellElement(TemplateCellElement ce) {
		super.addCellElement(ce);
    }
    
    public void addCellElement(TemplateCellElement ce, boolean isMerge) {
		super.addCellElement(ce, isMerge);
    }
    
    
    
    public boolean removeCellElement(TemplateCellElement cc){
    	return super.removeCellElement(cc);
    }
    
    
    public TemplateCellElement getTemplateCellElement(int column,int row){
    	return (TemplateCellElement)super.getCellElement(column, row);
    }
    
    public TemplateCellElement removeTemplateCellElement(int column,int row){
        return (TemplateCellElement)super.removeCellElement(column, row);
    }
    
	protected CellElement createDefaultCellElementCase() {
		return new DefaultTemplateCellElement();
	}	
	
	/**
	 * Listeners are called from the last added to the first.
	 */
	public void firePropertyChange(){
		for(int i = createListeners.size() - 1; i >= 0; i--){
			((PropertyChangeListener)createListeners.get(i)).propertyChange();
		}
	}
	
	public void addPropertyListener(PropertyChangeListener listener){
		// A listener equal to one already in the list replaces it at the same index, so there are
		// no duplicates and the order is kept.
		int index = createListeners.indexOf(listener);
		if(index == -1){
			createListeners.add(listener);
		}else{
			createListeners.set(index, listener);
		}
	}
	
	
	
    public void readXML(XMLableReader reader) {
    	super.readXML(reader);
        // Only the PECBAttr and PolyBlockAttr child tags are handled here; all others are left to
        // the superclass read above.
        if (reader.isChildNode()) {
        	String tagName = reader.getTagName();
        	if ("PECBAttr".equals(tagName)) {
                setBlockName(reader.getAttrAsString("blockName", StringUtils.EMPTY));
                // Missing attributes default to 0 FU, but setBounds then raises width and height
                // to the grid totals read so far.
                setBounds(new UnitRectangle(
                		FU.getInstance(reader.getAttrAsLong("x", 0)), 
                		FU.getInstance(reader.getAttrAsLong("y", 0)), 
                		FU.getInstance(reader.getAttrAsLong("width", 0)), 
                		FU.getInstance(reader.getAttrAsLong("height", 0)) 
                ));
            }else if("PolyBlockAttr".equals(tagName)) {
            	setBlockAttr(ReportXMLUtils.readXMLPolyBlockAttr(reader));
            }
        }
    }
	
    public void writeXML(XMLPrintWriter writer) {
    	super.writeXML(writer);
		writer.startTAG("PECBAttr");
		if (StringUtils.isNotEmpty(this.blockName)) {
	        writer.attr("blockName", blockName);
		}
		// Bounds are written in FU, the same unit readXML converts them back from.
		if(bounds != null){
			writer.attr("x", bounds.x.toFU()).attr("y", bounds.y.toFU()).
	    	   attr("width", bounds.width.toFU()).attr("height", bounds.height.toFU());
		}
		writer.end();	
	    ReportXMLUtils.writeXMLPloyBlockAttr(writer, blockAttr);
	}
	
    
    /**
     * A null target is ignored. Otherwise bounds is cloned without a null check, so this block
     * must have bounds, while blockAttr is copied only when present.
     */
    public void cloneWithoutCellCase( ResultECBlock block) throws CloneNotSupportedException{
    	if (block == null) {
        	return;
        }
        
    	super.cloneWithoutCellCase(block);
    	block.blockName = this.blockName;
        block.bounds = (UnitRectangle)this.bounds.clone();
        if (this.blockAttr != null){
        	block.blockAttr = (PolyBlockAttr)this.blockAttr.clone();
        }
       
    }
    
	/**
	 * Assigns references rather than clones, so the target shares this block's attribute, bounds
	 * and cell case, and changes through either block affect both.
	 */
	public void copyTo(AbstractPolyECBlock pr) {
		if (pr == null) {
        	return;
        }
		pr.blockName = this.blockName;
		pr.blockAttr = this.blockAttr;
		pr.bounds = this.bounds;
		pr.cellcase = this.cellcase;
		pr.setRowHeightList_DEC(this.getRowHeightList_DEC());
		pr.setColumnWidthList_DEC(this.getColumnWidthList_DEC());
	}
    
	
    public Object clone() throws CloneNotSupportedException {
    	AbstractPolyECBlock cloned = (AbstractPolyECBlock)super.clone();
        // Gives the clone its own list so listeners added to one block are never notified by the
        // other.
        cloned.createListeners = new ArrayList();
        if (this.bounds != null){
        	// Bounds and the block attribute are deep-copied so that resizing the clone, as
        	// getAbstractPolyECBlock2Show does, leaves the original unchanged.
        	cloned.bounds = (UnitRectangle)this.bounds.clone();
        }
        if (StringUtils.isNotEmpty(this.blockName)) {
        	cloned.blockName = this.blockName;
        }
        if (this.blockAttr != null){
        	cloned.blockAttr = (PolyBlockAttr)this.blockAttr.clone();
        }
        return cloned;
    }
    
    
    public boolean equals(Object obj) {
        return super.equals(obj) && obj instanceof AbstractPolyECBlock &&
        ComparatorUtils.equals(this.blockAttr, ((AbstractPolyECBlock)obj).blockAttr) &&
        ComparatorUtils.equals(this.blockName, ((AbstractPolyECBlock)obj).blockName) &&
        ComparatorUtils.equals(this.bounds, ((AbstractPolyECBlock)obj).bounds)&&
        ComparatorUtils.equals(this.createListeners.iterator(), ((AbstractPolyECBlock)obj).createListeners.iterator());
    }
	
}
