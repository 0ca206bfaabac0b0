/*
 * Holds seven Gantt chart values as untyped objects: step, plan start and end, real start and end,
 * progress and item. It moves them to and from XML and copies them through clone. writeXML wraps
 * each value in its own named child tag inside XML_TAG. readXML matches those tag names and passes
 * each one to a private reader that keeps only the "O" child, decoded by BaseXMLUtils.readObject,
 * through the matching setter. The base class's readXML runs first on every node before these tag
 * names are checked.
 */
package com.fr.chart.chartdata;

import com.fr.base.BaseXMLUtils;
import com.fr.base.chartdata.BaseGanttReportDefinition;
import com.fr.general.ComparatorUtils;
import com.fr.stable.FCloneable;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

public class GanttReportDefinition extends ReportDataDefinition implements BaseGanttReportDefinition{
    	
	private static final long serialVersionUID = 9023821727217536534L;	
	public final static String XML_TAG = "GanttReportDefinition";
    
    /**
     * The seven value fields below start as null and stay null until a setter or readXML fills
     * them. Each one is written to its own named tag in writeXML.
     */
    private Object step;//分步值
    private Object planStart;//计划开始值
    private Object planEnd;//计划结束值
    private Object realStart;//实际开始值
    private Object realEnd;//实际结束值
    private Object progress;//进度值
    private Object item;//计划项值
    
    public GanttReportDefinition() {
    	super();
	}
    
    public void setRealStart(Object realStart) {
		this.realStart = realStart;
	}
    
    public Object getRealStart() {
		return realStart;
	}
    
    public void setRealEnd(Object realEnd) {
		this.realEnd = realEnd;
	}
    
    public Object getRealEnd() {
		return realEnd;
	}
    
    public void setPlanStart(Object planStart) {
		this.planStart = planStart;
	}
    
    public Object getPlanStart() {
		return planStart;
	}
 
    public void setPlanEnd(Object planEnd) {
		this.planEnd = planEnd;
	}
    
    public Object getPlanEnd() {
		return planEnd;
	}
    
    public void setStep(Object step) {
		this.step = step;
	}	

	public Object getStep() {
		return step;
	}
	
	public void setItem(Object item) {
		this.item = item;
	}
	
	public Object getItem() {
		return item;
	}
    
    public void setProgress(Object progress) {
		this.progress = progress;
	}
    
    public Object getProgress() {
		return progress;
	}
	
	/**
     * 读取
     *
     * @param reader XMLableReader
     */
    public void readXML(XMLableReader reader) {
        // The base class reads its part first. Then, for a child node only, the tag name picks
        // which of the seven values to fill. A tag matching none of the seven names is ignored
        // here.
        super.readXML(reader);
        if (reader.isChildNode()) {
            if (ComparatorUtils.equals("realStartDefinition", reader.getTagName())) {
            	readRealStart(reader);
            } else if (ComparatorUtils.equals("realEndDefinition", reader.getTagName())) {
            	readRealEnd(reader); 
            } else if (ComparatorUtils.equals("planStartDefinition", reader.getTagName())) {
            	readPlanStart(reader); 
            } else if (ComparatorUtils.equals("planEndDefinition", reader.getTagName())) {
            	readPlanEnd(reader); 
            } else if (ComparatorUtils.equals("itemDefinition", reader.getTagName())) {
            	readItem(reader);
            } else if (ComparatorUtils.equals("progressDefinition", reader.getTagName())) {
            	readProgress(reader); 
            }else if (ComparatorUtils.equals("stepDefinition", reader.getTagName())) {
            	readStep(reader); 
            }
        }
    }
    
    /**
     * Reads the content of one definition tag. Only a child named "O" is decoded by
     * BaseXMLUtils.readObject and stored into realStart; any other child tag is skipped. The six
     * readers below follow the same pattern, each for its own field.
     */
    private void readRealStart(XMLableReader reader){
    	reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    String tagName = reader.getTagName();
                    if ("O".equals(tagName)) {
                    	GanttReportDefinition.this.setRealStart(BaseXMLUtils.readObject(reader));
                    }
                }
            }
        });
    }
    
    /**
     * Same pattern as readRealStart, storing the decoded "O" value into realEnd.
     */
    private void readRealEnd(XMLableReader reader){
    	 reader.readXMLObject(new XMLReadable() {
             public void readXML(XMLableReader reader) {
                 if (reader.isChildNode()) {
                     String tagName = reader.getTagName();
                     if ("O".equals(tagName)) {
                     	GanttReportDefinition.this.setRealEnd(BaseXMLUtils.readObject(reader));
                     }
                 }
             }
         });
    }
    
    private void readPlanStart(XMLableReader reader){
    	reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    String tagName = reader.getTagName();
                    if ("O".equals(tagName)) {
                    	GanttReportDefinition.this.setPlanStart(BaseXMLUtils.readObject(reader));
                    }
                }
            }
        });
    }
    
    /**
     * Same pattern as readRealStart, storing the decoded "O" value into planEnd.
     */
    private void readPlanEnd(XMLableReader reader){
    	 reader.readXMLObject(new XMLReadable() {
             public void readXML(XMLableReader reader) {
                 if (reader.isChildNode()) {
                     String tagName = reader.getTagName();
                     if ("O".equals(tagName)) {
                     	GanttReportDefinition.this.setPlanEnd(BaseXMLUtils.readObject(reader));
                     }
                 }
             }
         });
    }
    
    private void readItem(XMLableReader reader){
    	reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    String tagName = reader.getTagName();
                    if ("O".equals(tagName)) {
                    	GanttReportDefinition.this.setItem(BaseXMLUtils.readObject(reader));
                    }
                }
            }
        });
    }
    
    /**
     * Same pattern as readRealStart, storing the decoded "O" value into progress.
     */
    private void readProgress(XMLableReader reader){
    	 reader.readXMLObject(new XMLReadable() {
             public void readXML(XMLableReader reader) {
                 if (reader.isChildNode()) {
                     String tagName = reader.getTagName();
                     if ("O".equals(tagName)) {
                     	GanttReportDefinition.this.setProgress(BaseXMLUtils.readObject(reader));
                     }
                 }
             }
         });
    }
    
    /**
     * Same pattern as readRealStart, storing the decoded "O" value into step.
     */
    private void readStep(XMLableReader reader){
   	 reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    String tagName = reader.getTagName();
                    if ("O".equals(tagName)) {
                    	GanttReportDefinition.this.setStep(BaseXMLUtils.readObject(reader));
                    }
                }
            }
        });
   }
    
    
    /**
     * 写入
     *
     * @param writer XMLPrintWriter
     */
    public void writeXML(XMLPrintWriter writer) {
        // Writes the seven values in a fixed order, each inside the tag name that readXML looks
        // for. readXML matches by name, so this order need not match the order readXML checks in.
        // A null value is passed to BaseXMLUtils.writeObject as it is.
        writer.startTAG(XML_TAG);
        writer.startTAG("realStartDefinition");
        BaseXMLUtils.writeObject(writer,getRealStart());
        // Each startTAG needs its matching end. Otherwise the next definition tag would nest
        // inside this one and readXML would not see it as a direct child.
        writer.end();
        writer.startTAG("realEndDefinition");
        BaseXMLUtils.writeObject(writer,getRealEnd());
        writer.end();
        writer.startTAG("planStartDefinition");
        BaseXMLUtils.writeObject(writer,getPlanStart());
        writer.end();
        writer.startTAG("planEndDefinition");
        BaseXMLUtils.writeObject(writer,getPlanEnd());
        writer.end();
        writer.startTAG("stepDefinition");
        BaseXMLUtils.writeObject(writer,getStep());
        writer.end();
        writer.startTAG("itemDefinition");
        BaseXMLUtils.writeObject(writer,getItem());
        writer.end();
        writer.startTAG("progressDefinition");
        BaseXMLUtils.writeObject(writer,getProgress());
        writer.end();
        // Closes the outer XML_TAG opened first.
        writer.end();
    }
    
    /**
     * 克隆对象，可克隆的值一并克隆。
     * @return 克隆的对象
     * @throws CloneNotSupportedException 不支持克隆
     */
    public Object clone() throws CloneNotSupportedException {
        // After super.clone, the copy's fields point to the same value objects as the original.
        // Each value that implements FCloneable is then replaced by its own clone, so the copy no
        // longer shares it. Any other value stays shared between original and copy.
        GanttReportDefinition x = (GanttReportDefinition)super.clone();
        
        if (getRealStart() instanceof FCloneable) {
            x.setRealStart( ((FCloneable)getRealStart()).clone() );
          }
        if (getRealEnd() instanceof FCloneable) {
            x.setRealEnd( ((FCloneable)getRealEnd()).clone() );
          }
        if (getPlanStart() instanceof FCloneable) {
            x.setPlanStart( ((FCloneable)getPlanStart()).clone() );
          }
        if (getPlanEnd() instanceof FCloneable) {
            x.setPlanEnd( ((FCloneable)getPlanEnd()).clone() );
          }
        if (getStep() instanceof FCloneable) {
            x.setStep( ((FCloneable)getStep()).clone() );
          }
        if (getProgress() instanceof FCloneable) {
            x.setProgress( ((FCloneable)getProgress()).clone() );
          }
        if (getItem() instanceof FCloneable) {
            x.setItem( ((FCloneable)getItem()).clone() );
          }
        
        return x;
    }	

}
