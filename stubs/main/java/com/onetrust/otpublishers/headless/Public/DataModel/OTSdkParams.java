package com.onetrust.otpublishers.headless.Public.DataModel;

/**
 * Stand-in for the consent SDK's start parameters (the SDK is not served by any registry here). Written from the
 * app's callers: a country code and whether a consent profile is created, set through SdkParamsBuilder.
 */
public class OTSdkParams {

    private final String otCountryCode;
    private final String createProfile;

    private OTSdkParams(SdkParamsBuilder builder) {
        this.otCountryCode = builder.otCountryCode;
        this.createProfile = builder.createProfile;
    }

    public String getOTCountryCode() {
        return otCountryCode;
    }

    public String getCreateProfile() {
        return createProfile;
    }

    public static class SdkParamsBuilder {

        private String otCountryCode;
        private String createProfile;

        private SdkParamsBuilder() {
        }

        public static SdkParamsBuilder newInstance() {
            return new SdkParamsBuilder();
        }

        public SdkParamsBuilder setOTCountryCode(String countryCode) {
            this.otCountryCode = countryCode;
            return this;
        }

        public SdkParamsBuilder shouldCreateProfile(String createProfile) {
            this.createProfile = createProfile;
            return this;
        }

        public OTSdkParams build() {
            return new OTSdkParams(this);
        }
    }
}
