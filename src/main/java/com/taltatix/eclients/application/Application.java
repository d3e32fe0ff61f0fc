/*
 * Sets up the process at start: a default font for inflated text views, shake-to-report bug
 * reporting, and a Graph built in non-mock mode. The instance is stored in a static field so code
 * without an Activity can reach it, and setMockMode rebuilds the Graph on demand. The ApiInterface
 * methods create a new API client on each call, and four native methods come from a library loaded
 * when the class is initialised.
 */
package com.taltatix.eclients.application;

import androidx.multidex.MultiDexApplication;

import com.instabug.bug.BugReporting;
import com.instabug.library.Instabug;
import com.instabug.library.invocation.InstabugInvocationEvent;
import com.instabug.library.visualusersteps.State;
import com.taltatix.eclients.R;
import com.taltatix.eclients.helpers.api.AuthenticationApi;
import com.taltatix.eclients.helpers.api.ContractApi;
import com.taltatix.eclients.helpers.api.DeviceApi;
import com.taltatix.eclients.helpers.api.InstructionApi;
import com.taltatix.eclients.helpers.api.SystemApi;
import com.taltatix.eclients.helpers.api.WebAccountApi;
import com.taltatix.eclients.interfaces.ApiInterface;
import com.taltatix.eclients.interfaces.Graph;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

/**
 * Global state for the app: font setup, bug reporting and the dependency graph. It gives the API
 * clients to the parts that run without a screen (the push token service).
 */
public class Application extends MultiDexApplication implements ApiInterface {

    /**
     * Set only in onCreate, so getInstance returns null before the application object has been
     * created.
     */
    private static Application instance;
    private Graph graph;

    @Override public void onCreate() {
        super.onCreate();

        // Every inflated text view gets the default font unless its fontPath attribute names
        // another one.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/FiraSans-Regular.otf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        // Shaking the device opens the bug reporter, and repro steps are not recorded; the
        // threshold set below controls how hard the shake must be.
        new Instabug.Builder(this, getString(R.string.instabug_key))
                .setInvocationEvents(InstabugInvocationEvent.SHAKE)
                .setReproStepsState(State.DISABLED)
                .build();
        BugReporting.setShakingThreshold(350);

        instance = this;
        // Set after instance, so code that the graph initializer runs can already reach
        // getInstance.
        graph = Graph.Initializer.init(false, this);
    }

    public static Application getInstance() {
        return instance;
    }

    public Graph graph() {
        return graph;
    }

    /**
     * Each of these getters builds a fresh client on every call; none is cached or shared.
     */
    @Override public AuthenticationApi getAuthenticationApi() {
        return new AuthenticationApi();
    }

    @Override public ContractApi getContractApi() {
        return new ContractApi();
    }

    @Override public DeviceApi getDeviceApi() {
        return new DeviceApi();
    }

    @Override public SystemApi getSystemApi() {
        return new SystemApi();
    }

    @Override public InstructionApi getInstructionApi() {
        return new InstructionApi();
    }

    @Override public WebAccountApi getWebAccountApi() {
        return new WebAccountApi();
    }

    /**
     * Swaps in a new Graph; callers that kept the old reference from graph() go on using it.
     */
    public void setMockMode(boolean isMockMode) {
        graph = Graph.Initializer.init(isMockMode, this);
    }

    public native String getNativeKey1();
    public native String getNativeKey2();
    public native String getNativeKey3();
    public native String getNativeKey4();

    static {
        // Runs when the class is initialised, before any instance exists, so the native methods
        // are bound before anyone can call them.
        System.loadLibrary("support");
    }

}
