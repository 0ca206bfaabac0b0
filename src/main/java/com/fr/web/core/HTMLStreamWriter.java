/*
 * HTMLWriter subclass that, once enabled, streams table markup to a PrintWriter while rows are
 * built instead of keeping every row in memory. createTableTag writes the opening table tag, the
 * table's first child and "<tbody>". Each new line may then flush all but the last tbody child.
 * clipReport2Html finishes by writing the remaining rows, "</tbody>" and the table end. If enable
 * is called after createTableTag, later flushes write rows with no opening table markup before
 * them.
 */
package com.fr.web.core;

import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.reportcase.WebReportCase;

import java.awt.Rectangle;
import java.io.PrintWriter;
import java.util.List;

/**
 * 支持Stream输出的Writer，行数据超过两行时即写出到输出流，减少占用的内存
 *
 */
public class HTMLStreamWriter extends HTMLWriter {

    private PrintWriter writer;
    /**
     * Off by default; until enable is called all three overrides behave exactly like the base
     * class.
     */
    private boolean isOn = false;

    public HTMLStreamWriter(PrintWriter writer){
        this.writer = writer;
    }

    public void enable(){
        isOn = true;
    }

    protected Tag writeNewLine(WebReportCase webReportCase, Rectangle rect,
            Repository repo, Tag tbody, Tag currentTr,
            boolean[][] isDone, int[] element4Line, int row, int extraPageCellUp,
            CellHtmlWriter cellHtmlWriter) {
        currentTr = super.writeNewLine(webReportCase, rect, repo, tbody, currentTr,
                isDone, element4Line, row, extraPageCellUp, cellHtmlWriter);

        if(isOn)
            tryFlushIfNeed(tbody);
        return currentTr;
    }

    /**
     * With more than two children, writes every tbody child except the last and keeps only the
     * last. For example, four children give three written and one kept; two or fewer do nothing.
     */
    private void tryFlushIfNeed(Tag tbody){
        List subHtmlList = tbody.getSubHtmlList();
        //大于2行数据的时候才进行flush。
        if(subHtmlList.size() > 2){
            for(int i = 0;i < subHtmlList.size() - 1;i++){
                Tag tag = (Tag) subHtmlList.get(i);
                tag.writeHtml(writer);
            }
            Tag last = ((Tag)subHtmlList.get(subHtmlList.size() - 1));
            subHtmlList.clear();
            subHtmlList.add(last);
        }
    }

    protected Tag createTableTag(CellHtmlWriter cellHtmlWriter,
                                          WebReportCase webReportCase, Rectangle rect, Repository repo) {
        Tag tag = super.createTableTag(cellHtmlWriter, webReportCase, rect, repo);
        if(isOn){
            tag.writeBegin(writer);
            ((Tag)tag.getSubHtmlList().get(0)).writeHtml(writer);
            writer.write("<tbody>");
        }
        return tag;
    }

    protected Tag clipReport2Html(WebReportCase webReportCase, Rectangle rect, int reportIndex,
                                           CellHtmlWriter cellHtmlWriter, Repository repo, boolean useBackgroundImage, boolean withSpan) {
        Tag tag = super.clipReport2Html(webReportCase, rect, reportIndex, cellHtmlWriter, repo, useBackgroundImage, withSpan);
        if(isOn){
            // The child at index 1 is taken as the tbody, and its rows still held after the last
            // flush are written here.
            List subHtmlList = ((Tag)tag.getSubHtmlList().get(1)).getSubHtmlList();

            if(subHtmlList != null){
                for(int j = 0;j < subHtmlList.size();j++){
                    Tag t = (Tag) subHtmlList.get(j);
                    t.writeHtml(writer);
                }
            }

            writer.write("</tbody>");
            tag.writeEnd(writer);
        }
        return tag;
    }
}
