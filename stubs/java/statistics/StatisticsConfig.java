// Stand-in for the vendor statistics SDK's configuration (not served by any registry).
package statistics;

public class StatisticsConfig {

    private StatisticsConfig() {
    }

    public static class Builder {
        public StatisticsConfig build() {
            return new StatisticsConfig();
        }
    }
}
