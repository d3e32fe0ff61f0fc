package com.taltatix.eclients.testing;

import org.junit.rules.ExternalResource;

/**
 * Each test's app: the stand-in servers put back to their first state before it, and after it the requests under
 * way ended and their replies taken in by the app (AppDriver.settle). The rest of a fresh process is HostApplication's.
 */
public final class AppRule extends ExternalResource {

    @Override
    protected void before() {
        AppDriver.resetServers();
    }

    @Override
    protected void after() {
        AppDriver.settle();
    }
}
