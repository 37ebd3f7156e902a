// Stand-in for the vendor weather-service SDK (not served by any registry). The weather service is
// another app (a host): here it is the static state below. It keeps the clients' listeners and
// hands out the alerts that the host side gives it through publishAlerts (a test); it makes up no
// alert of its own.
package com.oplus.weatherservicesdk.api;

import android.content.Context;

import com.oplus.weatherservicesdk.data.Weather;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WeatherServiceApi {
    private static final List<IWeatherNotify> LISTENERS = new CopyOnWriteArrayList<>();
    private static Weather.City currentCity;
    private static List<Weather.Alert> currentAlerts = Collections.emptyList();

    private final List<IWeatherNotify> ownListeners = new ArrayList<>();
    private boolean released;

    public WeatherServiceApi(Context context) {
    }

    public IWeatherAlert weatherAlertClient(IWeatherNotify notify) {
        if (notify != null) {
            ownListeners.add(notify);
            LISTENERS.add(notify);
        }
        return new IWeatherAlert() {
            @Override
            public int updateWeatherAlert() {
                int level = 0;
                for (Weather.Alert alert : snapshotAlerts()) {
                    level = Math.max(level, alert.level);
                }
                return level;
            }

            @Override
            public void requestWeatherAlert(IResult result) {
                if (released) {
                    result.onFail("weather service client released");
                    return;
                }
                Weather.City city;
                List<Weather.Alert> alerts;
                synchronized (WeatherServiceApi.class) {
                    city = currentCity;
                    alerts = currentAlerts;
                }
                if (city == null) {
                    result.onFail("no weather alert available");
                } else {
                    result.onSuccess(city, new ArrayList<>(alerts));
                }
            }
        };
    }

    public void release() {
        released = true;
        LISTENERS.removeAll(ownListeners);
        ownListeners.clear();
    }

    /** Host side: the weather service publishes the alerts for a city and notifies the clients. */
    public static void publishAlerts(Weather.City city, List<Weather.Alert> alerts) {
        synchronized (WeatherServiceApi.class) {
            currentCity = city;
            currentAlerts = alerts == null ? Collections.emptyList() : new ArrayList<>(alerts);
        }
        for (IWeatherNotify listener : LISTENERS) {
            listener.onChanged();
        }
    }

    private static synchronized List<Weather.Alert> snapshotAlerts() {
        return new ArrayList<>(currentAlerts);
    }
}
