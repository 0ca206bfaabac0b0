package com.fr.base.page;

import com.fr.general.Background;
import com.fr.general.FRFont;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.lowagie.text.Paragraph;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.util.List;

/**
 * 报表页眉页脚接口
 */
public interface ReportHFProvider {

	/**
	 * 页眉页脚上部分背景
	 * 
	 * @return Background
	 */
	Background getBackground();

	/**
	 * 页眉页脚上部分背景
	 * 
	 * @param back
	 *            Background
	 */
	void setBackground(Background back);

	/**
	 * 是否打印报表背景
	 * 
	 * @return boolean
	 */
	boolean isPrintBackground();

	/**
	 * 设置是否打印背景
	 * 
	 * @param printBackground
	 *            boolean
	 */
	void setPrintBackground(boolean printBackground);

	/**
	 * 添加页眉页脚部件
	 * 
	 * @param text
	 *            所加的文字String，每加一个标记，执行insert操作，参考Word2000
	 * @param fontColor
	 *            文字字体的颜色，同页眉设置页面的文字设置
	 */
	void addLeftText(String text, FRFont fontColor);

	/**
	 * 向页眉addLeftText()实现，在指定索引处插入Text
	 * 
	 * @param index
	 *            索引
	 * @param text
	 *            输入文本
	 * @param fontColor
	 *            文字字体的颜色，同页眉设置页面的文字设置
	 */

	void addLeftText(int index, String text, FRFont fontColor);

	/**
	 * 同addLeftText
	 * 
	 * @param text
	 *            文字String
	 * @param fontColor
	 *            字体颜色
	 */
	void addCenterText(String text, FRFont fontColor);

	/**
	 * 添加
	 * 
	 * @param index
	 *            索引
	 * @param text
	 *            文字String
	 * @param fontColor
	 *            字体颜色
	 */
	void addCenterText(int index, String text, FRFont fontColor);

	/**
	 * 同addLeftText
	 * 
	 * @param text
	 *            文字String
	 * @param fontColor
	 *            字体颜色
	 */
	void addRightText(String text, FRFont fontColor);

	/**
	 * 添加
	 * 
	 * @param index
	 *            索引
	 * @param text
	 *            文字String
	 * @param fontColor
	 *            字体颜色
	 */
	void addRightText(int index, String text, FRFont fontColor);

	/**
	 * 所加的为页码，每加一个标记，无论是addLeftPageNo，addCenterPageNo，addRightPageNo中的任何一个所加的页码，都是当前位置的页码
	 * 
	 * @param fontColor
	 *            字体颜色
	 */
	void addLeftPageNumber(FRFont fontColor);

	/**
	 * 同addLeftPageNumber
	 * 
	 * @param index
	 *            索引
	 * @param fontColor
	 *            字体颜色
	 */
	void addLeftPageNumber(int index, FRFont fontColor);

	/**
	 * 同addLeftPageNumber
	 * 
	 * @param fontColor
	 *            字体颜色
	 */
	void addCenterPageNumber(FRFont fontColor);

	/**
	 * 同addLeftPageNumber
	 * 
	 * @param index
	 *            索引
	 * @param fontColor
	 *            字体颜色
	 */
	void addCenterPageNumber(int index, FRFont fontColor);

	/**
	 * 同addLeftPageNumber
	 * 
	 * @param fontColor
	 *            字体颜色
	 */
	void addRightPageNumber(FRFont fontColor);

	/**
	 * 同addLeftPageNumber
	 * 
	 * @param index
	 *            索引
	 * @param fontColor
	 *            字体颜色
	 */
	void addRightPageNumber(int index, FRFont fontColor);

	/**
	 * 添加的为总页数。
	 * 
	 * @param fontColor
	 *            字体颜色
	 */
	void addLeftNumberOfPage(FRFont fontColor);

	/**
	 * 同addLeftNumberOfPage
	 * 
	 * @param index
	 *            索引
	 * @param fontColor
	 *            字体颜色
	 */
	void addLeftNumberOfPage(int index, FRFont fontColor);

	/**
	 * 同addLeftNumberOfPage
	 * 
	 * @param fontColor
	 *            字体颜色
	 */
	void addCenterNumberOfPage(FRFont fontColor);

	/**
	 * 同addLeftNumberOfPage
	 * 
	 * @param index
	 *            索引
	 * @param fontColor
	 *            字体颜色
	 */
	void addCenterNumberOfPage(int index, FRFont fontColor);

	/**
	 * 同addLeftNumberOfPage
	 * 
	 * @param fontColor
	 *            字体颜色
	 */
	void addRightNumberOfPage(FRFont fontColor);

	/**
	 * 同addLeftNumberOfPage
	 * 
	 * @param index
	 *            索引
	 * @param fontColor
	 *            字体颜色
	 */
	void addRightNumberOfPage(int index, FRFont fontColor);

	/**
	 * 向左添加新行
	 */
	void addLeftNewLine();
	
	/**
	 * 向左添加新行
	 * @param index
	 * 			索引
	 */
	void addLeftNewLine(int index);

	/**
	 * 向中间添加新行
	 */
	void addCenterNewLine();
	
	/**
	 * 向中间添加新行
	 * @param index 索引
	 */
	void addCenterNewLine(int index);
	
	/**
	 * 向右添加新行
	 */
	void addRightNewLine();
	
	/**
	 * 向右添加新行
	 * @param index 索引
	 */
	void addRightNewLine(int index);

	/**
	 * 左文件头图片
	 * 
	 * @param img
	 *            所加的图片Image，每加一个标记，执行insert操作，参考Word2000
	 */
	void addLeftImage(Image img);

	/**
	 * 同addLeftImage
	 * 
	 * @param img
	 *            Image
	 * @param index
	 *            索引
	 */
	void addLeftImage(int index, Image img);

	/**
	 * 同addLeftImage
	 * 
	 * @param img
	 *            图片Image
	 */
	void addCenterImage(Image img);

	/**
	 * 同addLeftImage
	 * 
	 * @param img
	 *            Image
	 * @param index
	 *            索引
	 */
	void addCenterImage(int index, Image img);

	/**
	 * 同addLeftImage
	 * 
	 * @param img
	 *            图片Image
	 */
	void addRightImage(Image img);

	/**
	 * 同addLeftImage
	 * 
	 * @param img
	 *            Image
	 * @param index
	 *            索引
	 */
	void addRightImage(int index, Image img);

	/**
	 * 所加的为日期，每加一个标记，执行insert操作，参考Word2000。
	 * 
	 * @param fontColor
	 *            字体颜色
	 * @param dtf
	 *            日期格式
	 */
	void addLeftDate(FRFont fontColor, DateFormat dtf);

	/**
	 * 同addLeftDate
	 * 
	 * @param index
	 *            索引
	 * @param fontColor
	 *            字体颜色
	 * @param dtf
	 *            日期格式
	 */
	void addLeftDate(int index, FRFont fontColor, DateFormat dtf);

	/**
	 * 同addLeftDate
	 * 
	 * @param fontColor
	 *            字体颜色
	 * @param dtf
	 *            日期格式
	 */
	void addCenterDate(FRFont fontColor, DateFormat dtf);

	/**
	 * 同addLeftDate
	 * 
	 * @param index
	 *            索引
	 * @param fontColor
	 *            字体颜色
	 * @param dtf
	 *            日期格式
	 */
	void addCenterDate(int index, FRFont fontColor, DateFormat dtf);

	/**
	 * 同addLeftDate
	 * 
	 * @param fontColor
	 *            字体颜色
	 * @param dtf
	 *            日期格式
	 */
	void addRightDate(FRFont fontColor, DateFormat dtf);

	/**
	 * 同addLeftDate
	 * 
	 * @param index
	 *            索引
	 * @param fontColor
	 *            字体颜色
	 * @param dtf
	 *            日期格式
	 */
	void addRightDate(int index, FRFont fontColor, DateFormat dtf);

	/**
	 * 所加的为时间，每加一个标记，执行insert操作，参考Word2000。
	 * 
	 * @param fontColor
	 *            字体颜色
	 * @param dtf
	 *            日期格式
	 */
	void addLeftTime(FRFont fontColor, DateFormat dtf);

	/**
	 * 同addLeftTime
	 * 
	 * @param index
	 *            索引
	 * @param fontColor
	 *            字体颜色
	 * @param dtf
	 *            日期格式
	 */
	void addLeftTime(int index, FRFont fontColor, DateFormat dtf);

	/**
	 * 同addLeftTime
	 * 
	 * @param fontColor
	 *            字体颜色
	 * @param dtf
	 *            日期格式
	 */
	void addCenterTime(FRFont fontColor, DateFormat dtf);

	/**
	 * 同addLeftTime
	 * 
	 * @param index
	 *            索引
	 * @param fontColor
	 *            字体颜色
	 * @param dtf
	 *            日期格式
	 */
	void addCenterTime(int index, FRFont fontColor, DateFormat dtf);

	/**
	 * 同addLeftTime
	 * 
	 * @param fontColor
	 *            字体颜色
	 * @param dtf
	 *            日期格式
	 */
	void addRightTime(FRFont fontColor, DateFormat dtf);

	/**
	 * 同addLeftTime
	 * 
	 * @param index
	 *            索引
	 * @param fontColor
	 *            字体颜色
	 * @param dtf
	 *            日期格式
	 */
	void addRightTime(int index, FRFont fontColor, DateFormat dtf);

	/**
	 * Draws the header or footer into zone. The current page, the total and the first page number
	 * arrive as arguments, so one header or footer object can be painted on every page with that
	 * page's own numbers. printerWidth and printerHeight are passed next to zone, so painting can
	 * take the printer's size into account as well as the target area.
	 */
	void paint(Graphics2D graphics2D, Rectangle2D zone, int pageIndex,
			int totalPageNumber, int printerWidth, int printerHeight,
			boolean isBS, int firstPageNumber);

	/**
	 * readXML
	 * 
	 * @param reader
	 *            XMLableReader
	 */
	void readXML(XMLableReader reader);

	/**
	 * writeXML
	 * 
	 * @param xmlPrintWriter
	 *            XMLPrintWriter
	 * @param isLeft
	 *            左对齐
	 * @param position
	 *            位置
	 */
	void writeXML(XMLPrintWriter xmlPrintWriter, boolean isLeft, int position);

	/**
	 * Public clone, so callers must handle CloneNotSupportedException. The left, center and right
	 * item lists are exposed through getters and setters, so whether a clone shares those lists
	 * depends on the implementation.
	 */
	Object clone() throws CloneNotSupportedException;

	/**
	 * Builds the content as a lowagie Paragraph instead of drawing it. The argument order differs
	 * from paint: here the total comes first and the current page number second, while paint takes
	 * the page index before the total. firstPageNumber is last in both methods, so mixing up the
	 * first two arguments compiles without error but swaps the numbers shown.
	 */
	Paragraph getHFContent(int numberOfPage, int currentPageNum,
			int firstPageNumber);

	/**
	 * 获取left的对象
	 * 
	 * @return List
	 */
	List getLeftList();

	/**
	 * 设置left的对象
	 * 
	 * @param leftList
	 *            left的对象列表
	 */
	void setLeftList(List leftList);

	/**
	 * 获取Center的对象
	 * 
	 * @return List
	 */
	List getCenterList();

	/**
	 * 设置Center的对象
	 * 
	 * @param centerList
	 *            Center的对象列表
	 */
	void setCenterList(List centerList);

	/**
	 * 获取Right的对象
	 * 
	 * @return List
	 */
	List getRightList();

	/**
	 * 设置Right的对象
	 * 
	 * @param rightList
	 *            Right的对象列表
	 */
	void setRightList(List rightList);
}
