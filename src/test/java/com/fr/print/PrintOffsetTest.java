package com.fr.print;

import com.fr.base.FRContext;
import com.fr.base.FolderEnv;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.worksheet.WorkSheet;
import com.fr.web.TestServer;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.action.PrintOffsetCalculator;
import com.fr.web.core.action.ReportSessionRegistry;
import com.fr.web.core.action.StringPair2;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The printer offset of a client is submitted through op=fr_print_offset (cmd pt_submit), stored in
 * the platform's database and read back for the session's prints.
 */
public class PrintOffsetTest {

    @Test
    public void offsetIsSavedAndReadBack() throws Exception {
        TestServer server = new TestServer();
        try {
            FRContext.setCurrentEnv(new FolderEnv(server.home.getPath()));
            WorkBook book = new WorkBook();
            WorkSheet sheet = new WorkSheet();
            sheet.addCellElement(new DefaultTemplateCellElement(0, 0, "P"));
            book.addReport("s1", sheet);
            book.export(new FileOutputStream(new File(server.home, "reportlets/p.cpt")));
            String page = server.get("/ReportServer", "reportlet=p.cpt");
            Matcher m = Pattern.compile("sessionID=\"(\\d+)\"").matcher(page);
            assertTrue(page, m.find());
            String id = m.group(1);
            // The cast gives access to the remote address and web title the offsets are keyed by.
            ReportSessionIDInfor session = (ReportSessionIDInfor) ReportSessionRegistry.getSession(id);
            PrintOffsetCalculator calc = PrintOffsetCalculator.getInstance();
            // Offsets are stored per client address: the address this test's requests came from.
            String ip = session.getRemoteAddress();

            // nothing stored yet: no offset
            assertEquals(0f, calc.calculateOffset(session)[0], 0f);

            // type 2: this template only, a new setting of this client
            submit(server, id, "2", "1.5", "-2", "newOffset");
            float[] offset = calc.calculateOffset(session);
            assertEquals(1.5f, offset[0], 0f);
            assertEquals(-2f, offset[1], 0f);
            // submitted again it replaces the row instead of adding one
            submit(server, id, "2", "3", "4", "localOffset");
            // Only rows of this client and this template ("SINGLE") are counted, so a second
            // submit must leave exactly one.
            assertEquals(1, new PrinterOffsetAction().getList(ip, session.getWebTitle(), "SINGLE", new StringPair2()).size());
            assertEquals(3f, calc.calculateOffset(session)[0], 0f);

            // type 1: all templates; the template's own setting is removed, the general one answers
            submit(server, id, "1", "7", "8", "newOffset");
            // Once the general setting is saved, the template's own row is gone: zero rows.
            assertEquals(0, new PrinterOffsetAction().getList(ip, session.getWebTitle(), "SINGLE", new StringPair2()).size());
            offset = calc.calculateOffset(session);
            assertEquals(7f, offset[0], 0f);
            assertEquals(8f, offset[1], 0f);

            // another client linked to this client's general setting inherits it through the relation
            PrinterOffsetAction general = (PrinterOffsetAction) new PrinterOffsetAction().getList(ip, "", "ALL", new StringPair2()).get(0);
            assertTrue(calc.saveOrUpdate(new OffsetIPRelativeAction(-1, general.getId(), "10.0.0.9")));
            StringPair2 linked = new StringPair2();
            assertEquals(1, new PrinterOffsetAction().getList("10.0.0.9", "", "ALL", linked).size());
            // The lookup for the linked address fills linked.second with the address whose setting
            // it inherits.
            assertEquals(ip, linked.second);
        } finally {
            server.stop();
        }
    }

    /**
     * copy is sent as copy_IP, with the values "newOffset" or "localOffset".
     */
    private static void submit(TestServer server, String id, String type, String x, String y, String copy) throws Exception {
        String answer = server.get("/ReportServer", "op=fr_print_offset", "cmd=pt_submit", "sessionID=" + id,
                "type=" + type, "offset_x=" + x, "offset_y=" + y, "copy_IP=" + copy);
        // Answers of TestServer.get begin with the status code, so anything but 200 fails with the
        // whole answer shown.
        assertTrue(answer, answer.startsWith("200"));
    }
}
