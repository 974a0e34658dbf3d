/*
 * Names the screen an action came from; its name() goes into analytics properties as "screen".
 */
package app.main.analytics;

public enum Screen {
    FileDetails
}
