/*
 * Keeps an ordered list of named charts, backed by the inherited nameObjectList, and turns them
 * into painters, images and XML. Rendering goes through createChartPainterNoData, which copies the
 * selected index, size, ID and widget dependences into a new ChartPainter.
 * createChartPainterJustTableData then computes each chart's data from its table-data definition
 * and adds one glyph per chart under that chart's name. The Calculator is shared state: its
 * ColumnRow attribute is taken out while data is computed and put back afterwards. XML round-trips
 * as one Chart element per entry, and a legacy Definition element is applied to every chart
 * already read.
 */
package com.fr.chart.chartattr;

import com.fr.base.BaseUtils;
import com.fr.base.GraphHelper;
import com.fr.base.MOD_COLUMN_ROW;
import com.fr.base.NameObject;
import com.fr.base.Style;
import com.fr.base.chart.BaseChart;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.chart.BaseChartGlyph;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.chart.BasePlot;
import com.fr.base.chartdata.ChartData;
import com.fr.base.chartdata.TopDefinition;
import com.fr.chart.chartdata.TableDataDefinition;
import com.fr.chart.chartglyph.AbstractChartPainter;
import com.fr.general.Inter;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *
 * ChartCollection是一系列ChartObject对象的集合，模板中的可维护的图表就用这个来表示。
 *
 *
 */
public class ChartCollection extends AbstractChartPainter implements BaseChartCollection {

	private static final long serialVersionUID = 1265398996017104404L;
	/** ID */
	private transient String ID = "";
	
	public ChartCollection() {
		super();
	}

	public ChartCollection(Chart chartObject) {
		super();
		
		this.addChart(chartObject);
	}
	
	/**
	 * 添加一个图表
	 */
	public void addChart(BaseChart chart) {
		// Only Chart instances are stored, and any other BaseChart is ignored; the stored name is
		// always the localized text for "Default", so several added charts can share one name.
		if(chart instanceof Chart) {
			addNamedChart(Inter.getLocText("Default"), (Chart)chart);
		}
	}

	/**
	 * 添加命名图表
	 * @param name  名字
	 * @param chart 图表
	 */
	public void addNamedChart(String name, Chart chart) {
		// Duplicate names are allowed, and entries keep insertion order, which is the index that
		// getChart and getChartName use.
		this.nameObjectList.add(new NameObject(name, chart));
	}
	
	/**
	 * 获取图表的数量
	 * @return 图表的数量。
	 */
	public int getChartCount() {
		return this.nameObjectList.size();
	}

	/**
	 * 获取编号为i的图表的名字
	 * @param i 索引
	 * @return 返回名字
	 */
	public String getChartName(int i) {
		return ((NameObject)this.nameObjectList.get(i)).getName();
	}
	
    /**
     * 获取编号为i的图表
     *
     * @param i 索引
     * @return 编号为i的图表
     */
    public Chart getChart(int i) {
        // Throws IndexOutOfBoundsException for an index outside 0 to count minus one, and
        // ClassCastException if the stored object is not a Chart.
        return (Chart) ((NameObject) this.nameObjectList.get(i)).getObject();
    }
	
	/**
	 * 获取编号为i的图表
	 * @param i 索引
	 * @return 编号为i的图表
	 */
	public BaseChart getChartWithIndex(int i) {
		return (BaseChart)((NameObject)this.nameObjectList.get(i)).getObject();
	}
	
	/**
	 * 设置ID
	 */
	public void setID(String id){
		// Every hyphen becomes an underscore, so "a-b-c" is stored as "a_b_c"; a null id throws
		// NullPointerException.
		ID = id.replaceAll("-", "_");
	}
	
	public String getID(){
		return ID;
	}

	/**
	 * 获取图表内部的控件依赖关系
	 * @param cal 计算器
	 * @return 图表内部的控件依赖关系
	 */
	public String [] getDependence(Calculator cal){
		// Collects the filter-definition dependences of every chart in index order, skipping null
		// charts or definitions and keeping duplicates.
		List list = (new ArrayList());

		for(int i = 0, size = getChartCount(); i < size; i++) {
			if (getChart(i) != null && getChart(i).getFilterDefinition() != null){
				list.addAll(Arrays.asList(getChart(i).getFilterDefinition().getDependence(cal)));
			}
		  
		}
		
	    return (String[])(list.toArray(new String[list.size()]));
	}

	public Chart getSelectedChart() {
		// A negative selected index is treated as 0, and an index at or past the count falls back
		// to the first chart, so index 5 with 2 charts returns chart 0; an empty collection
		// returns null.
		int selectedIndex = Math.max(0, this.getSelectedIndex());
		if(selectedIndex < 0 || this.getChartCount() <= 0) {
			return null;
		} else if(selectedIndex < this.getChartCount()) {
			return this.getChart(selectedIndex);
		} else {
			return this.getChart(0);
		}
	}
	
	public void switchPlot(BasePlot plot) {
		if(plot instanceof Plot) {
			// The plot goes only to the chart chosen by getSelectedChart, including its fallback
			// to chart 0.
			getSelectedChart().switchPlot((Plot)plot);
		}
	}

	/**
	 * 获取内部的chartPainter的子类，这儿可以使用缺省的实现
	 * @param  cal 计算器
	 * @param  width 宽
	 * @param  height 高
	 * @return 缺省的ChartPainter
	 */
	public BaseChartPainter createChartPainterNoData(Calculator cal, int width, int height) {
		// The painter starts without glyphs; callers add them, as createChartPainterJustTableData
		// does.
		ChartPainter chartPainter = new ChartPainter();
		chartPainter.setSelectedIndex(this.getSelectedIndex());
		chartPainter.setWidth(width);
		chartPainter.setHeight(height);
		chartPainter.setID(this.getID());
		chartPainter.setWidgetDependenced(getDependence(cal));
		return chartPainter;
	}

	/**
	 * 处理所有的公式定义，不包括条件属性调用公式时
	 * @param  cal 计算器
	 */
	public void dealFormula(Calculator cal) {
		for(int i = 0; i < this.getChartCount(); i++) {
			this.getChart(i).dealFormula(cal);
		}
	}
	
	/**
	 * 看是这个图表需要先执行那些控件
	 * @param cal 计算器
	 */
	public List buidExecuteSequenceList(Calculator cal) {
		ArrayList al = new ArrayList();
		
		for(int i = 0; i < this.getChartCount(); i++) {
			// Every chart appends into the same list, so the result holds the entries of all
			// charts in index order.
			this.getChart(i).buidExecuteSequenceList(al, cal);
		}
		
		return al;
	}
	
	/**
	 * 为保证调用公式属性时，不会产生并发问题，在ChartDataSource建好后先deal公式
	 * @param  cal 计算器
	 * @param  width 宽
	 * @param  height 高
	 * @return ChartPainter
	 */
	public BaseChartPainter createChartPainterJustTableDataAndDealFormual(Calculator cal, int width, int height) {
		// Formulas are dealt before any data is computed, so the glyphs built next see the
		// processed formulas instead of evaluating them during later property calls.
		dealFormula(cal);
		return createChartPainterJustTableData(cal, width, height);
	}

    // 按类名延迟加载的类对象缓存
    static Class blockIntervalLiteralClass;
    /**
     * Resolved by name on first use and then reused; both class caches are static and shared by
     * all instances.
     */
    static Class columnRowClass;

    public List getCalculatorBlockAttr(Calculator cal) {
        // Returns whatever the calculator stores under the class key; if the class cannot be
        // found, classForName raises NoClassDefFoundError.
        return (List) cal.getAttribute(blockIntervalLiteralClass != null ? blockIntervalLiteralClass : (blockIntervalLiteralClass = classForName("com.fr.parser.BlockIntervalLiteral")));
    }

	/**
     *
     * @param	cal	计算器
     * @return	图表缺省数据，列表显示用这个判断图表界面显示
     */
    private BaseChartPainter createChartPainterJustTableData(Calculator cal, int width, int height) {
    	// An empty collection yields null instead of a painter.
    	if(this == null || getChartCount() == 0){
    		return null;
    	}
    	// The current ColumnRow is saved and removed so that table data is computed without a cell
    	// position in context; it is put back after the loop.
    	ColumnRow oldCR = (ColumnRow) cal.getAttribute(columnRowClass != null ? columnRowClass : (columnRowClass = classForName("com.fr.stable.ColumnRow")));
    	cal.removeAttribute(columnRowClass != null ? columnRowClass : (columnRowClass = classForName("com.fr.stable.ColumnRow")));
		BaseChartPainter chartPainter  = createChartPainterNoData(cal, width, height);
		
		for(int i = 0, size = getChartCount(); i < size; i++) {
			Chart chartObject = getChart(i);
			TopDefinition td = chartObject.getFilterDefinition();
			ChartData chartData = null;
			// Only a TableDataDefinition computes data here; any other definition, or a null
			// result, falls through to the chart's empty data.
			if (td instanceof TableDataDefinition) {
				chartData = ((TableDataDefinition)td).calcu4ChartData(cal);
        	} 
			
			// 处理空数据.
			if (chartData == null) {
				chartData = chartObject.createNullChartData();
			}
			BaseChartGlyph chartGlyph = chartObject.createGlyph(chartData);
			// The switch between charts is enabled only when the collection holds more than one
			// chart.
			chartGlyph.setUseChangeChart(size > 1);
			
			// Glyphs are added in the same order and with the same names as the charts.
			chartPainter.addNamedGlyph(getChartName(i), chartGlyph);//为了图形属性里面有些相对位置的根据name取值,这里要把这个名字put进去。
		}

		cal.setAttribute(columnRowClass != null ? columnRowClass : (columnRowClass = classForName("com.fr.stable.ColumnRow")), oldCR);//还原ColumnRow属性。
		
		return chartPainter;
    }
    
    /**
     * 在模板上修改行列，update sign中orders引用的行列的定义
     * @param cr 添删的单元格
     */
    public void modFormulaString(MOD_COLUMN_ROW cr) {
        // Null charts are skipped; each remaining chart updates its own formula references for the
        // changed rows or columns.
        if(this.nameObjectList != null && getChartCount() > 0) {
	        for(int j = 0; j < getChartCount(); j++){
	            Chart chart = getChart(j);
	            if(chart != null) {
	            	chart.modFormulaString(cr);
	            }
	        }
        }
    }
	
    /**
     * 只有模板和HTML浏览时才用paint这个，范围都是根据报表中调整过的格子范围定义的，用不着内部调整。
     * 做swing中绘制图表，暂时只画了一个
	 * @param g Graphics
	 * @param x 左上角x坐标
	 * @param y 左上角y坐标
	 * @param width 宽度
	 * @param style 样式
	 */
	public void paint(Graphics g, int x, int y, int width, Style style) {	
		// Only the selected chart is painted, and it uses its default data rather than data
		// computed from a table.
		if(getSelectedChart() == null) {
			return;
		}
		Graphics2D g2d = (Graphics2D)g;
		Chart chart = getSelectedChart();
		BaseChartGlyph glyph = chart.createGlyph(chart.defaultChartData());
		Image img = glyph.toImage(x, y, width);		
		// The image is placed using the style's image layout and its horizontal and vertical
		// alignment.
		GraphHelper.paintImage(g2d, x, y,
							   img, 
							   style.getImageLayout(),
								   BaseUtils.getAlignment4Horizontal(style),
								   style.getVerticalAlignment(),
								   -1,
								   -1);
		Shape oldShape = null;
    }
	
    /**
     * 读取XML
     * @param reader XML读取流
     */
    public void readXML(XMLableReader reader) {
		super.readXML(reader);
		
		if (reader.isAttr()) {
			// Attributes arrive before child nodes, so the existing entries are cleared once for
			// each new element, and later Chart children append to an empty list.
			removeAllNameObject();
		}
		
		if(reader.isChildNode()) {
			String tagName = reader.getTagName();
			if("Chart".equals(tagName)) {
				Chart chart = new Chart();
				addNamedChart(reader.getAttrAsString("name", ""), chart);
				reader.readXMLObject(chart);
			} else if(tagName.endsWith("Definition")){
			    // A legacy definition is converted against the first chart, then the same
			    // definition object is set on every chart read so far, followed by the pie-plot
			    // compatibility change.
			    TopDefinition newTableDefinition = ChartXMLUtils.deal65XMLDefinition(getChart(0), ChartXMLCompatibleUtils.readDefinition(reader));//带上老版本chart中数据的参数类型
				for(int i = 0, size = getChartCount(); i < size; i++) {
					Chart chart = getChart(i);
					if (chart != null){
					    chart.setFilterDefinition(newTableDefinition);
					    Chart.comChange4PiePlot(chart);
					}
				}
			}
		}
	}
	
	/**
     * 输出XML
     * @param writer 输出流
     */
    public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		
		for(int i = 0, size = getChartCount(); i < size; i++){
			// Each entry writes a Chart element carrying its name attribute, which is the form
			// readXML reads back.
			XMLPrintWriter printer = writer.startTAG("Chart");
			printer.attr("name", getChartName(i));
			getChart(i).writeXML(writer);
			printer.end();
		}
	}
	
	/**
     * Clone
     * @return Clone
     */
	public Object clone() throws CloneNotSupportedException {
		// Adds nothing beyond the superclass clone.
		ChartCollection cc = (ChartCollection) super.clone();
		
		return cc;
	}

	/**
	 * 是否相等
	 * @param obj 对象
	 * @return 是否
	 */		
	public boolean equals(Object obj) {
		// Equality requires another ChartCollection and otherwise defers to the superclass
		// comparison.
		return obj instanceof ChartCollection && super.equals(obj);
	}

    static Class classForName(String className) {
        try {
            // A ClassNotFoundException is wrapped in a NoClassDefFoundError with the original as
            // its cause, so callers see an unchecked error instead of a checked exception.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

}
