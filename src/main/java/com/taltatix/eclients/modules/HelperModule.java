/*
 * Dagger module providing VideoAssistHelper through its no-argument constructor, so a
 * singleton-scoped component reuses one instance.
 */
package com.taltatix.eclients.modules;

import com.taltatix.eclients.helpers.VideoAssistHelper;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class HelperModule {
    @Provides
    @Singleton
    public VideoAssistHelper provideVideoAssistHelper()
    {
        return new VideoAssistHelper();
    }
}
