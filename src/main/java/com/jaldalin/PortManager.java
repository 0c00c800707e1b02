package com.jaldalin;

/**
 * Holds the App for the menu actions that reach it through MainMenuBar.portManager.
 */
final class PortManager {
    final App app;

    PortManager(App app) {
        this.app = app;
    }
}
