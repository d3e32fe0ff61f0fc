/*
 * Declares the singleton Dagger component that injects BaseActivity, built from the helper,
 * fingerprint and API modules. Initializer.init builds it with a FingerprintModule made from the
 * given application; the HelperModule it passes is accepted but not used by the builder.
 */
package com.taltatix.eclients.interfaces;

import com.taltatix.eclients.application.Application;
import com.taltatix.eclients.modules.ApiModule;
import com.taltatix.eclients.modules.FingerprintModule;
import com.taltatix.eclients.modules.HelperModule;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {HelperModule.class, FingerprintModule.class, ApiModule.class})
public interface Graph {

    void inject(BaseActivity activity);

    final class Initializer {

        public static Graph init(boolean internal, Application application) {
            return DaggerGraph.builder()
                    .fingerprintModule(new FingerprintModule(application))
                    .helperModule(new HelperModule())
                    .apiModule(new ApiModule())
                    .build();
        }
    }
}
