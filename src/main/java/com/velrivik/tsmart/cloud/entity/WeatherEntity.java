/*
 * Weather answer read by getFamilyWeather: two read-only strings, so temperature is text and not a
 * number.
 */
package com.velrivik.tsmart.cloud.entity;

public class WeatherEntity {
    private String weather;
    private String temperature;

    public String getWeather() {
        return weather;
    }

    public String getTemperature() {
        return temperature;
    }
}
