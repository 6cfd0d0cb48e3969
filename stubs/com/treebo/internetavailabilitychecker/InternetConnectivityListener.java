// Stand-in for the InternetAvailabilityChecker library
// (com.treebo.internetavailabilitychecker.InternetConnectivityListener): told when the device's
// connectivity changes.
package com.treebo.internetavailabilitychecker;

public interface InternetConnectivityListener {

    void onInternetConnectivityChanged(boolean isConnected);
}
