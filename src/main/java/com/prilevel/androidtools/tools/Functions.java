/*
 * Gathers app-wide helpers behind a static singleton that a concrete subclass must install with
 * setInstance, since the class is abstract and leaves changeLanguage(Context) to it. The helpers
 * cover lenient string parsing with defaults, forwarding activity callbacks to the fragments of a
 * FragmentManager, locale and resource lookups, activity reloads, text and number formatting,
 * hashing of the signing certificate, blocking HTTP GET and POST, and Firebase and Play services
 * calls. Many failures are swallowed and turned into a default value or an empty string rather
 * than thrown, so callers must check what comes back.
 */
package com.prilevel.androidtools.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prilevel.androidtools.constants.Constants;
import com.prilevel.androidtools.fragment.MainFragment;
import com.prilevel.androidtools.interfaces.FRAGMENT;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

public abstract class Functions {

    /**
     * Stays null until setInstance is called, because getInstance creates nothing. Callers such as
     * the naming strategy in JsonBuilders fail if no instance was installed.
     */
    private static Functions _instance;

    public static Functions getInstance() {
        return _instance;
    }

    public static void setInstance(Functions instance) {
        _instance = instance;
    }

    public boolean isEmpty(EditText editText) {
        return TextUtils.isEmpty(editText.getText());
    }

    /**
     * Any parse failure gives defaultValue, including null, "12.5" and numbers outside the int
     * range.
     */
    public int toInt(String intString, @SuppressWarnings("SameParameterValue") int defaultValue) {
        try {
            return Integer.parseInt(intString);
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public long toLong(String longString, @SuppressWarnings("SameParameterValue") long defaultValue) {
        try {
            return Long.parseLong(longString);
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public double toDouble(String doubleString, @SuppressWarnings("SameParameterValue") double defaultValue) {
        try {
            return Double.parseDouble(doubleString);
        } catch (Exception e) {
        }
        return defaultValue;
    }

    /**
     * Reads the flag as a number: only "1" gives true, while "0" or "2" give false. Text such as
     * "true" is not a number and returns defaultValue.
     */
    public boolean toBoolean(String intString, boolean defaultValue) {
        try {
            return Integer.parseInt(intString) == 1;
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public void onActivityResultToFragments(FragmentManager supportFragmentManager, int requestCode, int resultCode, Intent data) {
        if (supportFragmentManager == null) return;
        List<Fragment> fragments = supportFragmentManager.getFragments();
        if (fragments.size() == 0) return;
        // The list is copied before the loop, so a fragment that adds or removes fragments while
        // handling the result does not disturb the iteration.
        for (Fragment fragment : new ArrayList<>(fragments)) {
            // Only fragments that are added, shown and attached get the result; hidden ones are
            // skipped.
            if (fragment != null && fragment.isAdded() && !fragment.isHidden() && !fragment.isDetached() && !fragment.isRemoving()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void onServiceConnectedToFragments(FragmentManager supportFragmentManager) {
        if (supportFragmentManager == null) return;
        List<Fragment> fragments = supportFragmentManager.getFragments();
        if (fragments.size() == 0) return;
        for (Fragment fragment : new ArrayList<>(fragments)) {
            // Only MainFragment instances are notified, and the instanceof check also filters out
            // null entries.
            MainFragment mainFragment = fragment instanceof MainFragment ? (MainFragment) fragment : null;
            if (mainFragment != null && mainFragment.isAdded() && !mainFragment.isHidden() && !mainFragment.isDetached() && !mainFragment.isRemoving()) {
                mainFragment.onServiceConnected();
            }
        }
    }

    public void onRequestPermissionsResultToFragments(FragmentManager supportFragmentManager, int requestCode, String[] permissions, int[] grantResults) {
        if (supportFragmentManager == null) return;
        List<Fragment> fragments = supportFragmentManager.getFragments();
        if (fragments.size() == 0) return;
        for (Fragment fragment : new ArrayList<>(fragments)) {
            // Unlike the other dispatchers, hidden or not-yet-added fragments still get the
            // permission result; only detached or removing ones are skipped.
            if (fragment != null && !fragment.isDetached() && !fragment.isRemoving()) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * An interrupt ends the sleep early and is swallowed, so the thread's interrupt flag stays
     * cleared.
     */
    public void sleep(@SuppressWarnings("SameParameterValue") long millies) {
        try {
            Thread.sleep(millies);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Takes a name split on "_": ["pt", "BR"] gives Locale("pt", "BR"), while ["pt"] gives an
     * empty country. It also changes the JVM-wide default locale, and the layout direction follows
     * the locale, so a right-to-left language flips layouts.
     */
    private Configuration changeLanguage(Configuration config, String[] localeParts) {
        Locale locale = new Locale(localeParts[0], (localeParts.length > 1 ? localeParts[1] : ""));
        Locale.setDefault(locale);
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        return config;
    }

    /**
     * Returns a new Context built from the changed configuration, and resources must be read from
     * that returned context to see the new language.
     */
    protected Context changeLanguage(Context ctx, String language) {
        return ctx.createConfigurationContext(changeLanguage(ctx.getResources().getConfiguration(), language.split("_")));
    }

    /**
     * With resolveRefs set to true, a reference is followed to its final value before getFloat
     * reads it, so the resource is expected to hold a float.
     */
    public float getResourceFloat(Context ctx, int id) {
        TypedValue outValue = new TypedValue();
        ctx.getResources().getValue(id, outValue, true);
        return outValue.getFloat();
    }

    /**
     * The activity is finished and its exit animation turned off with overridePendingTransition(0,
     * 0) before the intent starts, so the reload shows no transition. A fragmentId of -1 or less
     * adds no "current_fragment" extra.
     */
    public void reloadActivity(Activity activity, Intent intent, int fragmentId) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        if (fragmentId > -1) {
            intent.putExtra("current_fragment", fragmentId);
        }
        activity.finish();
        activity.overridePendingTransition(0, 0);
        activity.startActivity(intent);
    }

    public void reloadActivity(Activity activity, FRAGMENT fragment) {
        // Reuses the activity's own intent and passes the enum ordinal as the fragment id, so the
        // receiver must map that index back through the same enum order.
        reloadActivity(activity, activity.getIntent(), fragment.ordinal());
    }

    public void reloadActivity(Activity activity, Intent intent) {
        reloadActivity(activity, intent, -1);
    }

    public String capitalize(String str) {
        // "hELLO" becomes "Hello" because every letter after the first is lowered. An empty string
        // makes substring(0, 1) throw.
        return str.substring(0, 1).toUpperCase() + (str.substring(1)).toLowerCase();
    }

    public String decapitalize(String str) {
        // Only the first character is lowered and the rest is kept, so "UserName" becomes
        // "userName".
        return str.substring(0, 1).toLowerCase() + (str.substring(1));
    }

    public String formatPrice(double price) {
        // Always uses two decimals with a dot, whatever the device locale, followed by the euro
        // sign: 3.5 gives "3.50 €".
        return String.format(Locale.ENGLISH, "%.2f \u20ac", price);
    }

    public String formatMinutes(int minutes) {
        // Splits the minutes into hours and the remainder, so 125 gives "02:05". Hours are not
        // capped at 24, so 1500 gives "25:00".
        return String.format(Locale.ENGLISH, "%02d:%02d", (minutes / 60), ((minutes % 60)));
    }

    /**
     * Hashes only the first signing certificate of the app's own package, and returns "" if the
     * package lookup fails.
     */
    public String getFingerprint(Context ctx) {
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            byte[] cert = info.signatures[0].toByteArray();
            return getFingerprint(cert);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public abstract Context changeLanguage(Context context);

    /**
     * This is a blocking call, so it must run off the main thread. It reads the body in 1024-char
     * chunks with the platform default charset. On an IOException, including an error status, it
     * returns whatever text was read before the failure, often "".
     */
    public String getHttpGet(String url) {
        HttpURLConnection urlConnection = null;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            URL urlToRequest = new URL(url);
            // Firebase Performance wraps the connection so the request is recorded. The cast
            // assumes an http or https URL.
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(urlToRequest.openConnection());
            InputStreamReader in = new InputStreamReader(urlConnection.getInputStream());
            char[] buffers = new char[1024];
            int lengthRead;
            while ((lengthRead = in.read(buffers)) != -1) {
                stringBuilder.append(buffers, 0, lengthRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Sends the payload as UTF-8 text with POST. A body is read only for status 200, so any other
     * status gives "". An exception returns whatever was read up to that point.
     */
    public String getHttpPost(String url, String payload) {
        HttpURLConnection urlConnection = null;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            URL urlToRequest = new URL(url);
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(urlToRequest.openConnection());
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            OutputStream outputStream = new BufferedOutputStream(urlConnection.getOutputStream());
            //Write
            OutputStreamWriter streamWriter = new OutputStreamWriter(outputStream, "UTF-8");
            BufferedWriter writer = new BufferedWriter(streamWriter);
            writer.write(payload);
            writer.flush();
            //Read
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStreamReader in = new InputStreamReader(urlConnection.getInputStream());
                char[] buffers = new char[1024];
                int lengthRead;
                while ((lengthRead = in.read(buffers)) != -1) {
                    stringBuilder.append(buffers, 0, lengthRead);
                }
            }
            writer.close();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return stringBuilder.toString();
    }

    public void checkGooglePlayService(Activity activity) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int code = googleAPI.isGooglePlayServicesAvailable(activity);
        // Does nothing when services are available or the problem cannot be fixed by the user.
        // Otherwise it shows the resolution dialog, whose request code comes from
        // Constants.ID_GENERATOR.
        if (code != ConnectionResult.SUCCESS && googleAPI.isUserResolvableError(code)) {
            Dialog dialog = googleAPI.getErrorDialog(activity, code, Constants.ID_GENERATOR.getId());
            if (dialog != null) {
                dialog.show();
            }
        }
    }

    /**
     * Picks the unit from the base-1024 logarithm: 1536 gives exp 1, which maps to 'K', and 1536 /
     * 1024 gives "1.5 KB". Values under 1024 stay in bytes, such as "512 B". exp - 1 indexes
     * "KMGTPE", so exp 1 maps to K and exp 6 to E, which covers every positive long.
     */
    public String humanReadableBytes(long bytes) {
        if (bytes < 1024) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(1024));
        String pre = "" + ("KMGTPE").charAt(exp - 1);
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(1024, exp), pre);
    }

    /**
     * Scales, rounds half up to a whole number and scales back: round(1.234, 2) gives 123.4, then
     * 123, then 1.23.
     */
    public double round(double value, int places) {
        double p = Math.pow(10, places);
        return Math.round(value * p) / p;
    }

    public String getFirebaseToken() {
        // Tasks.await blocks until the token task finishes, so this must run off the main thread.
        // A failed or interrupted task gives "".
        Task<InstanceIdResult> instanceId = FirebaseInstanceId.getInstance().getInstanceId();
        try {
            return Tasks.await(instanceId).getToken();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            return "";
        }
    }

    public void revokeFirebaseToken() {
        // deleteInstanceId blocks, so it runs on a new thread. The method returns at once, and a
        // failure is only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public Uri getResourceUri(Resources res, int resId) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(res.getResourcePackageName(resId))
                .appendPath(res.getResourceTypeName(resId))
                .appendPath(res.getResourceEntryName(resId))
                .build();
    }

    /* Private functions */
    private String getFingerprint(byte[] key) {
        // Parses the bytes as an X.509 certificate, hashes its encoding with SHA-1 and formats the
        // digest. A parse or algorithm failure returns "".
        try {
            InputStream input = new ByteArrayInputStream(key);
            CertificateFactory cf = CertificateFactory.getInstance("X509");
            X509Certificate c = (X509Certificate) cf.generateCertificate(input);
            return byte2HexFormatted(MessageDigest.getInstance("SHA1").digest(c.getEncoded()));
        } catch (CertificateException | NoSuchAlgorithmException ignored) {

        }
        return "";
    }

    private String byte2HexFormatted(byte[] arr) {
        StringBuilder str = new StringBuilder(arr.length * 2);
        for (int i = 0; i < arr.length; i++) {
            // toHexString of a negative byte sign-extends, so -128 gives "ffffff80" and only the
            // last two digits "80" are kept, while 10 gives "a", padded to "0A". The pairs are
            // upper-cased and joined by colons, which gives 20 pairs for a SHA-1 digest.
            String h = Integer.toHexString((int) arr[i]);
            int l = h.length();
            if (l == 1) h = "0" + h;
            if (l > 2) h = h.substring(l - 2, l);
            str.append(h.toUpperCase());
            if (i < (arr.length - 1)) str.append(':');
        }
        return str.toString();
    }
}
