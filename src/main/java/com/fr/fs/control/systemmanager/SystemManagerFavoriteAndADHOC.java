package com.fr.fs.control.systemmanager;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.FavoriteNode;
import com.fr.fs.control.UserControl;

import java.util.List;

/**
 * The manager's favorites and reports: he is no stored user, so they are kept under his id.
 */
public class SystemManagerFavoriteAndADHOC {
    private static SystemManagerFavoriteAndADHOC instance;

    public static synchronized SystemManagerFavoriteAndADHOC getInstance() {
        if (instance == null) {
            instance = new SystemManagerFavoriteAndADHOC();
        }
        return instance;
    }

    /**
     * Read on every call, not kept.
     */
    private long managerID() {
        return UserControl.getInstance().getSuperManagerID();
    }

    public List findSysFavoriteNodes() throws Exception {
        return FSConfig.getInstance().getControl().getFavoriteNodeDAO().findByUserID(managerID());
    }

    public List findSysADHOCReportNodes() throws Exception {
        return FSConfig.getInstance().getControl().getADHOCReportDAO().findByUserID(managerID());
    }

    public List findSysBIReportNodes() throws Exception {
        return FSConfig.getInstance().getControl().getBIReportDAO().findByUserID(managerID());
    }

    /**
     * Stores the manager's favorite; it gets its id.
     */
    public void saveFavoriteNode(FavoriteNode favoriteNode) throws Exception {
        // The id is set to -1 so that save stores the node as a new one, even if it came with an
        // id.
        favoriteNode.setId(-1);
        FSConfig.getInstance().getControl().getFavoriteNodeDAO().save(favoriteNode);
    }

    /**
     * Deletes one of the manager's favorites.
     */
    public boolean deleteFavoriteNodeById(long id) throws Exception {
        FavoriteNode node = (FavoriteNode) FSConfig.getInstance().getControl().getFavoriteNodeDAO().findByID(id);
        // Deletes only the manager's own favorites. Another user's node or an unknown id gives
        // false, and nothing is deleted.
        return node != null && node.getUserid() == managerID()
                && FSConfig.getInstance().getControl().getFavoriteNodeDAO().deleteByID(id);
    }
}
