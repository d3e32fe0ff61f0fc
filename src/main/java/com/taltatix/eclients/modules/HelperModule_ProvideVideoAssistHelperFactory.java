/*
 * Supplies VideoAssistHelper instances for dependency injection by calling
 * provideVideoAssistHelper on the held HelperModule each time get runs, and rejects a null result
 * from the module.
 */
package com.taltatix.eclients.modules;

import com.taltatix.eclients.helpers.VideoAssistHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class HelperModule_ProvideVideoAssistHelperFactory implements Factory<VideoAssistHelper> {
  private final HelperModule module;

  public HelperModule_ProvideVideoAssistHelperFactory(HelperModule module) {
    this.module = module;
  }

  @Override
  public VideoAssistHelper get() {
    return provideVideoAssistHelper(module);
  }

  public static HelperModule_ProvideVideoAssistHelperFactory create(HelperModule module) {
    return new HelperModule_ProvideVideoAssistHelperFactory(module);
  }

  /**
   * Static entry that works without a factory object; checkNotNull throws with the given message
   * if the module returns null, so callers never receive null.
   */
  public static VideoAssistHelper provideVideoAssistHelper(HelperModule instance) {
    return Preconditions.checkNotNull(instance.provideVideoAssistHelper(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
