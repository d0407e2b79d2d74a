package ag.system;

import ag.a24h.a24hApplication;

import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;
import android.os.Looper;

/**
 * Watches the connection: when it drops, the offline alert shows on the activity now shown.
 */
public class OnlineChecker {

    public static void checksOnline() {
        ConnectivityManager connectivityManager = a24hApplication.getApplication().getSystemService(ConnectivityManager.class);
        connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onLost(Network network) {
                new Handler(Looper.getMainLooper()).post(a24hApplication::showOffline);
            }
        });
    }
}
