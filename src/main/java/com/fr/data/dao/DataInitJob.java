package com.fr.data.dao;

/**
 * Fills the tables of a DAO with their first data.
 */
public interface DataInitJob {

    /**
     * Writes the data through the session.
     *
     * @param session the session over the database
     * @param test    whether this is only a trial run
     */
    public void initData(DAOSession session, boolean test) throws Exception;

    /**
     * The message to show when initData fails.
     */
    public String errorInfo();
}
