/*
 * Submit job that runs one DBManipulation and keeps its DBFeedback for later retrieval. doJob
 * reuses a connection already registered on the calculator under the manipulation's database name,
 * leaving the commit to its owner. Otherwise it lets DBCommitWrapper open, commit and close its
 * own connection.
 */
package com.fr.write;

import com.fr.data.DBFeedback;
import com.fr.data.SubmitJob;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.sql.Connection;

/**
 * DMLConfigJob. 执行DMLConfig,并生成DBFeedback的任务.
 */
public class DMLConfigJob implements SubmitJob {

    private DBManipulation dbMani;

    private DBFeedback feedback;

    public DBManipulation getDBManipulation() {
        return dbMani;
    }

    public void setDBManipulation(DBManipulation dbManipulation) {
        this.dbMani = dbManipulation;
    }

    public DBFeedback getFeedback() {
        return feedback;
    }

    public void doJob(Calculator pro) throws Exception {
        // A manipulation must be set before doJob; the database name, possibly evaluated from a
        // formula, is the lookup key.
        Connection connection = pro.getConnection(getDBManipulation().getDBName());
        if (connection != null) {
            feedback = DBCommitWrapper.commit2dbAndFeedback(pro, getDBManipulation(), connection);
        } else {
            feedback = DBCommitWrapper.commit2dbAndFeedback(pro, getDBManipulation());
        }
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isAttr()) return; // the element is read whole once, at its attribute pass
        DBManipulation newPara = new DBManipulation();
        reader.readXMLObject(newPara);
        this.setDBManipulation(newPara);
    }

    public void writeXML(XMLPrintWriter writer) {
        // Nothing is written when no manipulation is set.
        if (this.getDBManipulation() == null){
            return;
        }
        this.getDBManipulation().writeXML(writer);
    }

    public Object clone() throws CloneNotSupportedException {
        // Shallow clone: the copy shares the same DBManipulation and feedback.
        return super.clone();
    }
}
