/*
 * Sets up app-wide services once per process in onCreate: GlobalVar, Firebase, messaging topics,
 * the notification channel, the online checker and, when the key resource is non-empty,
 * AppMetrica. The instance is kept in a static field for global access. showOffline replaces any
 * visible offline dialog with a new non-cancelable one over the current MainActivity, hiding its
 * web view. The dialog offers Wi-Fi settings, exit or retry, and each path except exit reloads the
 * web view.
 */
package ag.a24h;

import ag.common.tools.GlobalVar;
import ag.common.tools.WinTools;
import ag.common.wrapper.FirebaseWrapper;
import ag.common.wrapper.MessagingWrapper;
import ag.common.wrapper.NotificationWrapper;
import ag.system.OnlineChecker;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.multidex.MultiDexApplication;

import com.google.firebase.FirebaseApp;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.AppMetricaConfig;

import ru.ag.mobilewebv3common.MainActivity;
import ru.ag.mobilewebv3common.R;

public class a24hApplication extends MultiDexApplication {
    protected static final String TAG = "a24hApplication";
    public static AlertDialog offlineAlert;
    /**
     * Null until onCreate runs; both getters return this same field.
     */
    private static a24hApplication self;

    public static a24hApplication getSelf() {
        return self;
    }

    public static a24hApplication getApplication() {
        return self;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the service setup below so that code can already reach the instance
        // through getSelf.
        self = this;

        String appMetrikaApiKey = getResources().getString(R.string.app_metrica_API_KEY);
        GlobalVar.GlobalVars().setApp(this);

        FirebaseApp.initializeApp(this);
        FirebaseWrapper.initFireBase();
        FirebaseWrapper.initProperty();
        MessagingWrapper.initTopics();
        NotificationWrapper.initAlertChannel();
        OnlineChecker.checksOnline();

        // Инициализация AppMetrica SDK, если ключ задан.
        if (!appMetrikaApiKey.isEmpty()) {
            AppMetricaConfig.Builder builder = AppMetricaConfig.newConfigBuilder(appMetrikaApiKey);
            AppMetrica.activate(this, builder.build());
            AppMetrica.enableActivityAutoTracking(this);
        }
    }

    public static void showOffline() {
        // Returns early when no activity is alive to host the dialog.
        if (WinTools.CurrentActivity() == null || WinTools.CurrentActivity().isFinishing() || WinTools.CurrentActivity().isDestroyed()) {
            return;
        }
        // The previous dialog is cancelled so at most one offline dialog is showing.
        if (a24hApplication.offlineAlert != null && a24hApplication.offlineAlert.isShowing()) {
            a24hApplication.offlineAlert.cancel();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(WinTools.getContext(), R.style.MyAlertDialog);
        builder.setTitle(WinTools.getContext().getString(R.string.no_connection))
                .setMessage(WinTools.getContext().getString(R.string.check_connection))
                .setCancelable(false)
                .setPositiveButton(WinTools.getContext().getString(R.string.settings), (dialog, id) -> {
                    if (dialog != null)
                        dialog.cancel();
                    // The web view is reloaded right away, without waiting for the user to come
                    // back from settings.
                    WinTools.getContext().startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                    ((MainActivity) WinTools.CurrentActivity()).reloadWeb();
                })
                .setNeutralButton(WinTools.getContext().getString(R.string.exit), (dialog, id) -> {
                    // Exit finishes only the current activity, with RESULT_CANCELED.
                    WinTools.CurrentActivity().setResult(Activity.RESULT_CANCELED);
                    WinTools.CurrentActivity().finish();
                })
                .setNegativeButton(WinTools.getContext().getString(R.string.retry), (dialog, id) -> {
                    if (dialog != null)
                        dialog.cancel();
                    ((MainActivity) WinTools.CurrentActivity()).reloadWeb();
                });

        a24hApplication.offlineAlert = builder.create();
        ((MainActivity) WinTools.CurrentActivity()).hideWeb();
        a24hApplication.offlineAlert.show();

        // getButton returns the buttons only after show, so the colours are set after the dialog
        // is shown.
        a24hApplication.offlineAlert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(WinTools.getContext().getResources().getColor(R.color.colorAccent));
        a24hApplication.offlineAlert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(WinTools.getContext().getResources().getColor(R.color.colorAccent));
        a24hApplication.offlineAlert.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(WinTools.getContext().getResources().getColor(R.color.colorAccent));
    }
}
