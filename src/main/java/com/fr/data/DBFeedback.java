package com.fr.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What a database submit reports back: one column-name to value map per written row, and the
 * feedback of the jobs it ran.
 */
public class DBFeedback {
    private List feedbackMaps = new ArrayList();
    private List feedbacks = new ArrayList();

    public void addFeedbackMap(Map map) {
        // Null maps and feedbacks are ignored, so the getters never return null.
        if (map != null) {
            feedbackMaps.add(map);
        }
    }

    public void addFeedback(DBFeedback feedback) {
        if (feedback != null) {
            feedbacks.add(feedback);
        }
    }

    public int getFeedbackMapCount() {
        return feedbackMaps.size();
    }

    public Map getFeedbackMap(int i) {
        // An index outside 0 to count - 1 throws IndexOutOfBoundsException.
        return (Map) feedbackMaps.get(i);
    }

    public int getFeedbackCount() {
        return feedbacks.size();
    }

    public DBFeedback getFeedback(int i) {
        return (DBFeedback) feedbacks.get(i);
    }
}
