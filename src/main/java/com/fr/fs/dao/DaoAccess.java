package com.fr.fs.dao;

import java.util.List;

/**
 * Access to the stored objects of one kind, as a plate hands it to the platform.
 */
public interface DaoAccess {

    /**
     * Every stored object of the kind.
     */
    List findAll() throws Exception;
}
