package com.fr.general;

import com.fr.record.DBRecordManager;

import java.util.Map;

/**
 * Keeps, per thread, what is being done right now (a template read, a web page written) and for
 * which session, so that a failure can name it and the time taken can be logged.
 */
public class FRLogManager {
    /**
     * Thread pools reuse threads, so a caller must clear its session with setSession(null), or the
     * next task on the thread sees it.
     */
    private static final ThreadLocal SESSION = new ThreadLocal();
    private static final ThreadLocal DECLARED = new ThreadLocal();

    private FRLogManager() {
    }

    /**
     * The session whose work the current thread does; null clears it.
     */
    public static void setSession(LogDuaration session) {
        if (session == null) {
            SESSION.remove();
        } else {
            SESSION.set(session);
        }
    }

    /**
     * Declares that the template at path is being read.
     */
    public static void declareResourceReadStart(String path) {
        // Declarations do not nest. A new start replaces one that has not ended, and the earlier
        // one is never logged.
        DECLARED.set(new Declaration("Read", path, null, null));
    }

    public static void declareResourceReadEnd() {
        end();
    }

    /**
     * Declares that the template at path is being written to the web, with its parameters.
     */
    public static void declareWebWriteStart(String path, Map parameters, DeclareRecordType type) {
        // The kind is the constant's name, for example EXPORT_TYPE_PDF.
        DECLARED.set(new Declaration(String.valueOf(type), path, parameters, type));
    }

    /**
     * Ends the declared write; it is recorded as an execution of the template (see DBRecordManager).
     */
    public static void declareWebWriteEnd() {
        end();
    }

    /**
     * Wraps an exception so that its message names the declared work of this thread.
     */
    public static RuntimeException createLogPackedException(Exception e) {
        Declaration d = (Declaration) DECLARED.get();
        if (d == null) {
            // With nothing declared, runtime exceptions are returned as they are and checked ones
            // are wrapped.
            return e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e.getMessage(), e);
        }
        // The message becomes "kind path: message", for example "Read demo.cpt: boom".
        return new RuntimeException(d.kind + " " + d.path + ": " + e.getMessage(), e);
    }

    private static void end() {
        Declaration d = (Declaration) DECLARED.get();
        // The declaration is removed before logging, so a failure while logging or recording
        // cannot leave it for this thread's next task.
        DECLARED.remove();
        if (d == null) {
            return;
        }
        StringBuffer sb = new StringBuffer().append(d.kind).append(' ').append(d.path)
                .append(": ").append(System.currentTimeMillis() - d.start).append("ms");
        if (d.parameters != null && !d.parameters.isEmpty()) {
            sb.append(' ').append(d.parameters);
        }
        LogDuaration session = (LogDuaration) SESSION.get();
        Map client = session == null ? null : session.duarationParameters();
        if (client != null) {
            sb.append(' ').append(client);
        }
        FRLogger.getLogger().debug(sb.toString());
        // Only web writes carry a type and are recorded; reads are only logged at debug level.
        if (d.type != null) {
            DBRecordManager.recordExecute(d.path, d.parameters, d.type, client);
        }
    }

    private static class Declaration {
        private final String kind;
        private final String path;
        private final Map parameters;
        private final DeclareRecordType type;
        private final long start = System.currentTimeMillis();

        Declaration(String kind, String path, Map parameters, DeclareRecordType type) {
            this.kind = kind;
            this.path = path;
            this.parameters = parameters;
            this.type = type;
        }
    }
}
