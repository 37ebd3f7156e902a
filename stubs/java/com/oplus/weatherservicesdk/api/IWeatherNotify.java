// Stand-in for the vendor weather-service SDK (not served by any registry): change listener.
package com.oplus.weatherservicesdk.api;

public interface IWeatherNotify {
    void onChanged();
}
