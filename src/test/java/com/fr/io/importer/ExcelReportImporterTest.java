package com.fr.io.importer;

import com.fr.stable.ColumnRow;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * An xls sheet with a cell comment drawn before a picture gives the picture alone, at its own cell.
 */
public class ExcelReportImporterTest {

    @Test
    public void pictureKeepsItsOwnAnchorBesideAComment() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        HSSFWorkbook book = new HSSFWorkbook();
        HSSFSheet sheet = book.createSheet("Sheet1");
        HSSFPatriarch patriarch = sheet.createDrawingPatriarch();
        sheet.createRow(0).createCell(0).setCellComment(
                patriarch.createCellComment(new HSSFClientAnchor(0, 0, 0, 0, (short) 1, 0, (short) 3, 2)));
        int index = book.addPicture(png.toByteArray(), HSSFWorkbook.PICTURE_TYPE_PNG);
        patriarch.createPicture(new HSSFClientAnchor(0, 0, 500, 100, (short) 4, 5, (short) 4, 5), index);
        ByteArrayOutputStream xls = new ByteArrayOutputStream();
        book.write(xls);

        HSSFWorkbook read = new HSSFWorkbook(new ByteArrayInputStream(xls.toByteArray()));
        List pictures = ExcelReportImporter.getAllPictures(read);
        assertEquals(1, pictures.size());
        ExcelReportImporter.ExcelPicture picture = (ExcelReportImporter.ExcelPicture) pictures.get(0);
        assertSame(read.getSheetAt(0), picture.getSheet());
        assertEquals(ColumnRow.valueOf(4, 5), picture.getColumnRow());
    }
}
