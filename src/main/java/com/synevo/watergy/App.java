/*
 * Application subclass that adds no behavior to Android's Application class.
 */
package com.synevo.watergy;

import android.app.Application;

public class App extends Application {
}
