/*
 * Turns one chart block of a sheet into a result chart block. PolySheetExecutor drives it in two
 * steps, in a fixed order. The constructor names the executor after its sheet and prepares a
 * Calculator, with the workbook as table-data source and the parameters as a name space.
 * startExecution orders the charts, lets the sheet executor resolve cross-block references and
 * adds the report context. Its returned start time must then be handed to createResultBlock, which
 * builds the painter, picks the result type by sheet type and clears all working state, so each
 * instance serves one execution only.
 */
package com.fr.report.core.executor;

import com.fr.base.FRContext;
import com.fr.base.chart.BaseChartPainter;
import com.fr.data.TableDataSource;
import com.fr.general.Inter;
import com.fr.report.Report;
import com.fr.report.TemplateReport;
import com.fr.report.block.ResultBlock;
import com.fr.report.core.expand.ParameterHelper;
import com.fr.report.core.expand.ReportContext;
import com.fr.report.core.expand.SheetHost;
import com.fr.report.core.expand.block.BlockExecuter;
import com.fr.report.poly.AnalyChartBlock;
import com.fr.report.poly.PageChartBlock;
import com.fr.report.poly.PolyChartBlock;
import com.fr.report.poly.ResultChartBlock;
import com.fr.script.Calculator;

import java.util.List;
import java.util.Map;

public class ChartBlockExecutor extends BlockExecuter {
    protected PolyChartBlock chartBlock;
    protected PolySheetExecutor sheetExecuter;
    
    protected String reportName;
    
    private TemplateReport report;

    
    public ChartBlockExecutor(TemplateReport report, PolyChartBlock polyChartBlock, Map parameterMap, PolySheetExecutor sheetExecuter) {
        super(parameterMap);
        
        // Finds the sheet's name by identity (==) among the book's reports; if the report is not
        // in the book, the name falls back to its hash code as text, so reportName is never null.
        for(int i = 0; i < report.getBook().getReportCount(); i++){
        	if(report.getBook().getReport(i) == report){
        		this.reportName = report.getBook().getReportName(i);
        		break;
        	}
        }
        if(this.reportName == null){
        	this.reportName = "" + report.hashCode();
        }
        
        this.report = report;
        this.chartBlock = polyChartBlock;
        this.sheetExecuter = sheetExecuter;
        
        this.calculator = Calculator.createCalculator();
        calculator.setAttribute(TableDataSource.class, report.getBook());
        // This parameter name space sits below the ReportContext that startExecution pushes later.
        calculator.pushNameSpace(ParameterHelper.toNameSpace(parameterMap));
    }
    
    public long startExecution(int sheetType) {
        long currentTimeMillis = System.currentTimeMillis();
        
        List sortedChartList = this.chartBlock.getChartCollection().buidExecuteSequenceList(this.calculator);       
        // Reference resolution is skipped when the sheet executor is null or no order list was
        // built.
        if(sortedChartList != null && this.sheetExecuter != null){
        	this.sheetExecuter.resolveReferences(sortedChartList, this);
        }
        
        this.calculator.setAttribute(Report.class, this.report);
        SheetHost sheetHost = new SheetHost(this.report, null, this.sheetContext, this.sheetExecuter);
        this.calculator.pushNameSpace(new ReportContext(sheetHost));
        
        return currentTimeMillis;
    }



    public ResultBlock createResultBlock(int sheetType, long currentTimeMillis) {
        BaseChartPainter chartPainter = this.chartBlock.getChartCollection().createChartPainterJustTableDataAndDealFormual(this.calculator, 300, 400);
        // The painter ID joins sheet name and block name with no separator, e.g. sheet "Sheet1"
        // and block "chart1" give "Sheet1chart1".
        chartPainter.setID(this.reportName + this.chartBlock.getBlockName());
        
        // 0: 分页, 3: 分析
        ResultChartBlock resultBlock = null;
        if (sheetType == PAGE) {
            resultBlock = new PageChartBlock(chartPainter);
		} else if (sheetType == ANALY) {
			resultBlock = createAnalyChartBlock(chartPainter);
		}
        
        // Sheet types other than PAGE and ANALY leave resultBlock null at this point.
        try {
            this.chartBlock.cloneWithoutCC(resultBlock);
        } catch (CloneNotSupportedException e) {
        	// A CloneNotSupportedException is only logged; the result block is still returned.
        	FRContext.getLogger().error(e.getMessage(), e);
        }        
        logExecutionTime(currentTimeMillis);
        return resultBlock;
    }

    
	/**
	 * Overridable hook so a subclass can supply its own analysis chart block.
	 */
	protected AnalyChartBlock createAnalyChartBlock(BaseChartPainter chartPainter) {
		return new AnalyChartBlock(chartPainter);
	}

    protected void logExecutionTime(long startTime) {
        // Releases the chart block, calculator, sheet context and sheet executor, so
        // startExecution and createResultBlock must not be called again on this instance.
        this.clear();        
        this.chartBlock = null;
        this.calculator = null;
        this.sheetContext = null;       
        this.sheetExecuter = null;
        long endTime = System.currentTimeMillis();
		// Elapsed time is now minus the value that startExecution returned.
		FRContext.getLogger().info(Inter.getLocText(new String[]{"INFO-End_Executing_Report", "INFO-Time_Taken"}) + ":" + (endTime - startTime) + "ms!");
    }
    
}
