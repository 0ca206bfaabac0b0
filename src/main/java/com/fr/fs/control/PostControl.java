package com.fr.fs.control;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.Post;
import com.fr.fs.control.dao.hsqldb.HSQLBeanDAO;

import java.util.List;

/**
 * The posts that users hold in departments.
 */
public class PostControl {
    private static PostControl instance;

    /**
     * Lazily creates the one instance; synchronized so that two first callers cannot each create
     * one.
     */
    public static synchronized PostControl getInstance() {
        if (instance == null) {
            instance = new PostControl();
        }
        return instance;
    }

    /**
     * Looked up on every call rather than kept, so it always follows the control that the config
     * holds now.
     */
    private HSQLBeanDAO dao() {
        return FSConfig.getInstance().getControl().getPostDAO();
    }

    /**
     * @return the new post's id
     */
    public long addPost(String name, String description) throws Exception {
        Post post = new Post(name, description);
        dao().save(post);
        return post.getId();
    }

    public List getAllPost() throws Exception {
        return dao().findAll();
    }

    /**
     * The post's name, or null when there is no such post.
     */
    public String getPostName(Long id) throws Exception {
        if (id == null) {
            return null;
        }
        Post post = (Post) dao().findByID(id.longValue());
        // A missing post and a null id both give null, so callers cannot tell them apart.
        return post == null ? null : post.getPostname();
    }
}
