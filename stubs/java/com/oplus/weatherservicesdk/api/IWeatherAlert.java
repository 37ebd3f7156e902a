// Stand-in for the vendor weather-service SDK (not served by any registry): the alert client.
package com.oplus.weatherservicesdk.api;

import com.oplus.weatherservicesdk.data.Weather;

import java.util.List;

public interface IWeatherAlert {

    /** Returns the level of the alert currently in force (0 when there is none). */
    int updateWeatherAlert();

    void requestWeatherAlert(IResult result);

    interface IResult {
        void onFail(String errorMsg);

        void onSuccess(Weather.City city, List<Weather.Alert> alert);
    }
}
