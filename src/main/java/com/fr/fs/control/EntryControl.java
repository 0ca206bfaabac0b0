package com.fr.fs.control;

import com.fr.fs.FSConfig;
import com.fr.fs.schedule.entry.FolderEntry;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.web.platform.entry.AnalysisEntry;
import com.fr.web.platform.entry.BIReportEntry;
import com.fr.web.platform.entry.Entry;
import com.fr.web.platform.entry.FastQueryEntry;
import com.fr.web.platform.entry.FileEntry;
import com.fr.web.platform.entry.ProcessEntry;
import com.fr.web.platform.entry.URLEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The entries of the platform's directory, of every kind, and which of them a user may see.
 */
public class EntryControl {
    /**
     * The class of each entry kind, by its type (Entry.FOLDERENTRY...).
     */
    private static final Class[] ENTRY_CLASSES = {FolderEntry.class, ReportletEntry.class, FileEntry.class, URLEntry.class,
            ProcessEntry.class, FastQueryEntry.class, AnalysisEntry.class, BIReportEntry.class};

    private static EntryControl instance;

    public static synchronized EntryControl getInstance() {
        if (instance == null) {
            instance = new EntryControl();
        }
        return instance;
    }

    private static Class entryClass(int type) {
        // The position in ENTRY_CLASSES is the entry type, so that array's order must follow the
        // type constants.
        if (type < 0 || type >= ENTRY_CLASSES.length) {
            throw new IllegalArgumentException("No entry type " + type);
        }
        return ENTRY_CLASSES[type];
    }

    /**
     * Stores the entry.
     *
     * @return its id
     */
    public long addEntry(Entry entry) throws Exception {
        // Any id the entry carried is dropped before the save; the id it has afterwards is
        // returned.
        entry.setId(-1);
        FSConfig.getInstance().createSession().save(entry);
        return entry.getId();
    }

    /**
     * The entry of the type and id, or null.
     */
    public Entry getEntry(int type, long id) throws Exception {
        return id < 0 ? null : (Entry) FSConfig.getInstance().createSession().load(entryClass(type), id);
    }

    /**
     * Deletes the entry; a folder goes with everything in it.
     */
    public boolean deleteEntry(int type, long id) throws Exception {
        // Children go first, depth-first, so no folder's contents outlive it.
        List children = type == Entry.FOLDERENTRY && id >= 0 ? getChildren(id) : new ArrayList();
        for (int i = 0; i < children.size(); i++) {
            Entry child = (Entry) children.get(i);
            deleteEntry(child.getEntryType(), child.getId());
        }
        // A negative id deletes nothing and gives false.
        return id >= 0 && FSConfig.getInstance().createSession().deleteByPrimaryKey(entryClass(type), id);
    }

    /**
     * The entries in the folder (-1: at the top), of every kind, by sort index and id.
     */
    public List getChildren(long parentId) throws Exception {
        List children = new ArrayList();
        // One query per entry kind, since each kind is stored by its own class.
        for (int i = 0; i < ENTRY_CLASSES.length; i++) {
            children.addAll(FSConfig.getInstance().createSession().listByFieldValue(ENTRY_CLASSES[i], "parentId", new Long(parentId)));
        }
        Collections.sort(children, new Comparator() {
            public int compare(Object o1, Object o2) {
                Entry e1 = (Entry) o1;
                Entry e2 = (Entry) o2;
                if (e1.getSortindex() != e2.getSortindex()) {
                    return e1.getSortindex() < e2.getSortindex() ? -1 : 1;
                }
                // With equal sort indexes, by entry type, then by id; subtracting is safe for the
                // small type numbers.
                return e1.getEntryType() != e2.getEntryType() ? e1.getEntryType() - e2.getEntryType()
                        : (e1.getId() < e2.getId() ? -1 : (e1.getId() == e2.getId() ? 0 : 1));
            }
        });
        return children;
    }

    /**
     * The entries in the folder that the user may see: those his roles hold, and the folders that
     * hold one of those.
     */
    public List getChildren4User(long userID, long parentId) throws Exception {
        List children = getChildren(parentId);
        List visible = new ArrayList();
        for (int i = 0; i < children.size(); i++) {
            Entry entry = (Entry) children.get(i);
            if (canSee(userID, entry, 0)) {
                visible.add(entry);
            }
        }
        return visible;
    }

    private boolean canSee(long userID, Entry entry, int depth) throws Exception {
        if (UserControl.getInstance().hasEntryPrivilege(userID, entry.getEntryType(), entry.getId())) {
            return true;
        }
        // Only folders are searched below; folders more than 32 levels down are not searched, so a
        // loop of folders still ends.
        if (entry.getEntryType() != Entry.FOLDERENTRY || depth > 32) {
            return false;
        }
        // A folder is shown when anything below it is, which reads the whole subtree when nothing
        // is.
        List children = getChildren(entry.getId());
        for (int i = 0; i < children.size(); i++) {
            if (canSee(userID, (Entry) children.get(i), depth + 1)) {
                return true;
            }
        }
        return false;
    }
}
