package io.appmetrica.analytics;

/**
 * Stand-in for AppMetrica's config (AppMetrica is not served here): the key goes nowhere.
 */
public class AppMetricaConfig {
    public static Builder newConfigBuilder(String apiKey) {
        return new Builder();
    }

    public static class Builder {
        public AppMetricaConfig build() {
            return new AppMetricaConfig();
        }
    }
}
