// Stand-in for the vendor weather-service SDK's data types (not served by any registry).
package com.oplus.weatherservicesdk.data;

public class Weather {

    public static class City {
        public String cityName;

        public City(String cityName) {
            this.cityName = cityName;
        }
    }

    public static class Alert {
        public String title;
        public int level;

        public Alert(String title, int level) {
            this.title = title;
            this.level = level;
        }
    }
}
