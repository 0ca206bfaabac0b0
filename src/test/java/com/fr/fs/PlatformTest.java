package com.fr.fs;

import com.fr.base.FRContext;
import com.fr.base.FolderEnv;
import com.fr.fs.base.entity.CompanyRoleEntryPrivilege;
import com.fr.fs.base.entity.CustomRoleEntryPrivilege;
import com.fr.fs.base.entity.Module;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.DepartmentControl;
import com.fr.fs.control.EntryControl;
import com.fr.fs.control.PostControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.mobile.FMobileDeviceInfo;
import com.fr.fs.schedule.entry.FolderEntry;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.web.platform.entry.Entry;
import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/**
 * The platform's jobs through its own entries (UserControl, the role and entry controls, the
 * data-init job) over an embedded database in a temporary home folder.
 */
public class PlatformTest {
    private static File home;

    @BeforeClass
    public static void setUp() throws Exception {
        home = Files.createTempDirectory("fshome").toFile();
        FRContext.setCurrentEnv(new FolderEnv(home.getPath()));
        FSConfig.release();
    }

    @AfterClass
    public static void tearDown() {
        FSConfig.release();
    }

    @Test
    public void userIsAddedGivenRolesAndRemoved() throws Exception {
        UserControl uc = UserControl.getInstance();
        User user = new User("alice", "pw", "Alice");
        assertTrue(uc.addUser(user));
        assertTrue(FSContext.isUseFS());
        assertEquals(user.getId(), uc.getUser("alice").longValue());
        assertEquals("Alice", uc.getUser("alice", "pw").getRealname());
        assertNull(uc.getUser("alice", "wrong"));

        long dep = DepartmentControl.getInstance().addDepartment("Sales", -1, null);
        long post = PostControl.getInstance().addPost("Clerk", null);
        long crole = CompanyRoleControl.getInstance().addCompanyRole(dep, post, null);
        assertEquals(crole, CompanyRoleControl.getInstance().addCompanyRole(dep, post, null));
        assertTrue(uc.addDepartmentAndPost2User(user.getId(), dep, post) >= 0);
        assertEquals(1, CompanyRoleControl.getInstance().getCompanyRoleSet(user.getId()).size());

        long srole = CustomRoleControl.getInstance().addCustomRole("auditor", null);
        assertEquals(-1, CustomRoleControl.getInstance().addCustomRole("auditor", null));
        assertTrue(uc.addSRole(user.getId(), srole));
        assertTrue(CustomRoleControl.getInstance().getUsersID(srole).contains(new Long(user.getId())));
        assertTrue(com.fr.fs.cache.UserCache.getAllSRoleNames(user.getId()).contains("auditor"));
        assertTrue(com.fr.fs.cache.UserCache.getAllSRoleNames(user.getId()).contains("Clerk"));

        JSONArray roles = uc.getAllDepAndCRoleInfo(CustomRoleControl.getInstance().getSuperCustomRoleID());
        assertEquals(2, roles.length());

        assertTrue(uc.deleteUser(user.getId()));
        assertNull(uc.getUser(user.getId()));
        assertTrue(CustomRoleControl.getInstance().getUsersID(srole).isEmpty());
        assertFalse(uc.deleteUser(-5));
    }

    @Test
    public void entriesAreListedPerUserAndOpened() throws Exception {
        UserControl uc = UserControl.getInstance();
        User bob = new User("bob", "pw", "Bob");
        uc.addUser(bob);
        long role = CustomRoleControl.getInstance().addCustomRole("viewers", null);
        uc.addSRole(bob.getId(), role);

        long folder = EntryControl.getInstance().addEntry(new FolderEntry(-1, "Sales", null, null));
        long shown = EntryControl.getInstance().addEntry(new ReportletEntry(folder, "Orders", "orders.cpt", null));
        EntryControl.getInstance().addEntry(new ReportletEntry(folder, "Secret", "secret.cpt", null));
        List add = new ArrayList();
        add.add(new CustomRoleEntryPrivilege(Entry.REPORTLETENTRY, shown));
        FSConfig.getInstance().getControl().getCustomRoleDAO().updateEntryPrivileges(role, add, null);
        uc.login(bob.getId());

        assertEquals(2, EntryControl.getInstance().getChildren(folder).size());
        List top = EntryControl.getInstance().getChildren4User(bob.getId(), -1);
        assertEquals(1, top.size());
        List inFolder = EntryControl.getInstance().getChildren4User(bob.getId(), folder);
        assertEquals(1, inFolder.size());
        Entry entry = (Entry) inFolder.get(0);
        assertEquals("/s?reportlet=orders.cpt", entry.createShowURL("/s"));
        assertTrue(uc.hasEntryPrivilege(uc.getSuperManagerID(), Entry.REPORTLETENTRY, shown + 1));

        long fav = uc.addFavoriteNode(bob.getId(), Entry.REPORTLETENTRY, shown);
        assertEquals(1, uc.getFavoriteNodesInfo(bob.getId()).length());
        assertFalse(uc.deleteFavoriteNode(bob.getId() + 100, fav));
        assertTrue(uc.deleteFavoriteNode(bob.getId(), fav));

        // a department role's member sees what the role may see; favourites stay the user's own
        User ann = new User("ann", "pw", "Ann");
        uc.addUser(ann);
        long dep = DepartmentControl.getInstance().addDepartment("Stores", -1, null);
        long post = PostControl.getInstance().addPost("Keeper", null);
        long crole = CompanyRoleControl.getInstance().addCompanyRole(dep, post, null);
        long secret = ((Entry) EntryControl.getInstance().getChildren(folder).get(1)).getId();
        add.clear();
        add.add(new CompanyRoleEntryPrivilege(Entry.REPORTLETENTRY, secret));
        FSConfig.getInstance().getControl().getCompanyRoleDAO().updateEntryPrivileges(crole, add, null);
        uc.addDepartmentAndPost2User(ann.getId(), dep, post);
        uc.login(ann.getId());
        List annSees = EntryControl.getInstance().getChildren4User(ann.getId(), folder);
        assertEquals(1, annSees.size());
        assertEquals("secret.cpt", ((ReportletEntry) annSees.get(0)).getReportletPath());
        uc.addFavoriteNode(bob.getId(), Entry.REPORTLETENTRY, shown);
        long annFav = uc.addFavoriteNode(ann.getId(), Entry.REPORTLETENTRY, secret);
        assertEquals(shown, uc.getFavoriteNodesInfo(bob.getId()).getJSONObject(0).getJSONObject("entry").getLong("id"));
        assertFalse(uc.deleteFavoriteNode(bob.getId(), annFav));
        assertEquals(1, uc.getFavoriteNodesInfo(ann.getId()).length());

        // a deleted folder takes its entries with it: they are no one's favourites any more
        assertTrue(EntryControl.getInstance().deleteEntry(Entry.FOLDERENTRY, folder));
        assertNull(EntryControl.getInstance().getEntry(Entry.REPORTLETENTRY, shown));
        assertEquals(0, uc.getFavoriteNodesInfo(bob.getId()).length());
        assertEquals(0, uc.getFavoriteNodesInfo(ann.getId()).length());
    }

    @Test
    public void dataInitJobLaysOutTheModulesOnce() throws Exception {
        FSContext.initData();
        List modules = FSConfig.getInstance().getControl().getModuleDAO().findAll();
        // 11 modules of the manager, and one per loaded plate
        assertTrue(modules.size() >= 11);
        assertFalse(FSConfig.getInstance().isFirstUse());
        assertTrue(new File(home, "resources/fs.xml").isFile());
        FSContext.initData();
        assertEquals(modules.size(), FSConfig.getInstance().getControl().getModuleDAO().findAll().size());
        assertEquals("emb:fsmanager", ((Module) modules.get(0)).getSrc());
    }

    @Test
    public void deviceInfoIsWrittenAndReadBack() throws Exception {
        FMobileDeviceInfo info = new FMobileDeviceInfo("56a78-98", "pad", true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        info.writeXML(writer);
        writer.flush();
        writer.close();
        FMobileDeviceInfo read = new FMobileDeviceInfo();
        XMLTools.readInputStreamXML(read, new ByteArrayInputStream(out.toByteArray()));
        assertEquals("56a78-98", read.getMacAddress());
        assertTrue(read.isPassed());
        assertEquals("{\"macaddress\":\"56a78-98\",\"devname\":\"pad\",\"ispassed\":true}".length(), info.toString().length());
    }
}
