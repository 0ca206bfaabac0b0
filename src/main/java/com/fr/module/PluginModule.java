package com.fr.module;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.ModuleContext;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the plugins of the server: the modules that resources/plugins.xml lists, as
 * &lt;Plugins&gt;&lt;Plugin class="..."/&gt;&lt;/Plugins&gt;, in order. A server without the
 * file has no plugins.
 */
public class PluginModule extends TopModule {

    public static final String PLUGINS_FILE = "plugins.xml";

    public void start() {
        // The module itself starts before any plugin.
        super.start();
        String[] plugins = readPlugins();
        for (int i = 0; i < plugins.length; i++) {
            // A plugin that fails to start is logged, and the rest still start in file order.
            if (!ModuleContext.startModule(plugins[i])) {
                FRContext.getLogger().error("Plugin " + plugins[i] + " not started.");
            }
        }
    }

    private String[] readPlugins() {
        final List names = new ArrayList();
        Env env = FRContext.getCurrentEnv();
        // Without a current environment there are no plugins, and nothing is logged.
        if (env == null) {
            return new String[0];
        }
        try {
            InputStream in = env.readBean(PLUGINS_FILE, "resources");
            // A server without the file has no plugins.
            if (in == null) {
                return new String[0];
            }
            try {
                XMLableReader reader = XMLableReader.createXMLableReader(in);
                if (reader != null) {
                    reader.readXMLObject(new XMLReadable() {
                        public void readXML(XMLableReader r) {
                            // Only Plugin elements with a non-blank class attribute count, and the
                            // names are trimmed.
                            if (r.isChildNode() && "Plugin".equals(r.getTagName())) {
                                String name = r.getAttrAsString("class", null);
                                if (name != null && name.trim().length() > 0) {
                                    names.add(name.trim());
                                }
                            }
                        }
                    });
                }
            } finally {
                // Closed even when parsing throws.
                in.close();
            }
        } catch (Exception e) {
            // The error is logged, and any names read before it are still returned and started.
            FRContext.getLogger().error("Can't read " + PLUGINS_FILE + ": " + e.getMessage(), e);
        }
        return (String[]) names.toArray(new String[names.size()]);
    }
}
