package com.fr.process.pdl.processdefine;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A system of processes: processes that share one system (and its data) under its name. The
 * names of its processes are stored joined by commas.
 */
public class SystemOfProcesses extends DAOBean {
    private static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(SystemOfProcesses.class, new Table("FR_T_PROCESSSYSTEM"),
            new FieldColumnMapper[]{new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                    new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(255)),
                    new CommonFieldColumnMapper("processes", Types.VARCHAR, new ColumnSize(4000))});

    private String name;
    /**
     * This starts as "" rather than null. The 4000-character column bounds all names joined with
     * their commas.
     */
    private String processes = "";

    public SystemOfProcesses() {
    }

    public SystemOfProcesses(String name) {
        this.name = name;
    }

    public static ObjectTableMapper getObjectTableMapper() {
        return TABLE_MAPPER;
    }

    public String getName() {
        return name;
    }

    /**
     * The names of the system's processes.
     */
    public List getProcessNames() {
        List list = new ArrayList();
        // Empty pieces are dropped: "a,,b," gives [a, b] and "" gives []. A name containing a
        // comma comes back split.
        String[] names = processes == null ? new String[0] : processes.split(",");
        for (int i = 0; i < names.length; i++) {
            if (names[i].length() > 0) {
                list.add(names[i]);
            }
        }
        return list;
    }

    public void addProcess(String processName) {
        List names = getProcessNames();
        // A name already listed is ignored. This changes only the object; save or update stores
        // it.
        if (!names.contains(processName)) {
            processes = processes == null || processes.length() == 0 ? processName : processes + "," + processName;
        }
    }

    public void save() throws Exception {
        // Every call inserts a new row, even for an object that was stored before.
        setId(-1);
        ProcessOB.createSession().save(this);
    }

    public void update() throws Exception {
        Map map = new HashMap();
        map.put("name", name);
        map.put("processes", processes);
        // Writes name and processes to the row with this id, which must come from a stored system.
        ProcessOB.createSession().update(SystemOfProcesses.class, getId(), map);
    }

    /**
     * The stored systems.
     */
    public static List findAll() throws Exception {
        return ProcessOB.createSession().list(SystemOfProcesses.class);
    }
}
