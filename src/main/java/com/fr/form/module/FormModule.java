package com.fr.form.module;

import com.fr.module.BaseModule;
import com.fr.stable.ArrayUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.web.Weblet;
import com.fr.stable.web.WebletCreator;
import com.fr.stable.web.core.Service;
import com.fr.web.core.service.FormService;
import com.fr.web.weblet.EmbeddedTplFormlet;
import com.fr.web.weblet.FSFormlet;
import com.fr.web.weblet.FormletCreator;
import com.fr.web.weblet.ProcessFormlet;

/**
 * The form module: formlet requests (formlet=...), the formlet kinds that code makes by name, and
 * the form service.
 */
public class FormModule extends BaseModule {

    public void start() {
        // The base module starts first; the three formlet kinds are registered after it.
        super.start();
        StableFactory.registerWeblet(Weblet.FS_FORMLET_TAG, FSFormlet.class);
        StableFactory.registerWeblet(Weblet.EMBEDED_TPL_FORMLET_TAG, EmbeddedTplFormlet.class);
        StableFactory.registerWeblet(Weblet.PROCESS_FORMLET, ProcessFormlet.class);
    }

    public Service[] service4Register() {
        // The form service is added after the base module's services, which are kept.
        return (Service[]) ArrayUtils.addAll(super.service4Register(), new Service[]{
                new FormService()
        });
    }

    public WebletCreator[] webletCreator4Register() {
        // The formlet creator is added after the base module's creators, which are kept.
        return (WebletCreator[]) ArrayUtils.addAll(super.webletCreator4Register(),
                new WebletCreator[]{FormletCreator.getInstance()});
    }
}
