package com.baidu.mobads;

/**
 * Stand-in for the Baidu Mobads SDK's splash ad callback interface, which no package registry
 * serves. It declares only the four callbacks SplashActivity implements, so the app compiles
 * without the ad SDK; nothing here ever calls them.
 */
public interface SplashAdListener {
    void onAdClick();

    void onAdDismissed();

    void onAdFailed(String reason);

    void onAdPresent();
}
