/*
 * Launcher activity that reuses the shared common MainActivity, only forwarding onCreate.
 */
package ru.ag.birgetv;

import android.os.Bundle;

public class MainActivity extends ru.ag.mobilewebv3common.MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }
}
