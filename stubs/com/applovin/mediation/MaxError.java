// Stand-in for the AppLovin MAX SDK (an ad service, not to be had here): why a load failed.
package com.applovin.mediation;

public class MaxError {

    private final String message;

    public MaxError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "MaxError: " + message;
    }
}
