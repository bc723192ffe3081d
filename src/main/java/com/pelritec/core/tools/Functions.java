/*
 * Application subclass of the library Functions singleton: setInstance registers it, and
 * getInstance casts the stored instance back. It picks the UI language from saved preferences and
 * sets up the date library, notifications, database and car data controller. It also packs
 * telemetry flags into a config byte, formats durations, turns engine and color codes into
 * resource strings, and uploads the Firebase token through CarDataController.
 */
package com.pelritec.core.tools;

import android.content.Context;

import com.pelritec.core.R;
import com.pelritec.core.android.controller.CarDataController;
import com.pelritec.core.android.controller.NotificationController;
import com.pelritec.core.android.controller.preferences.PreferencesController;
import com.pelritec.core.constants.Constants;
import com.pelritec.core.constants.EnumConstants;
import com.pelritec.core.db.MainDBAdapter;
import com.prilevel.androidtools.Logger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.Locale;

import net.danlew.android.joda.JodaTimeAndroid;

public class Functions extends com.prilevel.androidtools.tools.Functions {

    public static void setInstance() {
        setInstance(new Functions());
    }

    public static com.pelritec.core.tools.Functions getInstance() {
        // The cast only succeeds after setInstance in this class has registered this subclass.
        return (com.pelritec.core.tools.Functions) com.prilevel.androidtools.tools.Functions.getInstance();
    }

    @Override
    public Context changeLanguage(Context context) {
        PreferencesController controller = new PreferencesController(context);
        // The locale saved in preferences is handed to the base method that applies it.
        String language = controller.getLocale();
        return super.changeLanguage(context, language);
    }

    /**
     * Инициализация необходимых вещей: библиотека для работы с датой, нотификация, база данных
     */
    public void initialize(Context context) {
        // для работы с датой
        JodaTimeAndroid.init(context);
        // нотификаци
        NotificationController.setInstance(new NotificationController(context, EnumConstants.NOTIFICATION_CHANNEL.values()));
        // работа с базой данных
        MainDBAdapter.setInstance(context);
        // загружаем данные
        CarDataController.setInstance(context);
    }


    // Конфиг-байт   АВТОМОБИЛЬ
    public int getConfigByte(boolean hasPosition,
                             boolean hasSensors,
                             boolean hasStates,
                             boolean hasCommandResult,
                             boolean hasEvent,
                             boolean hasFuel)
    {
        Logger.d("CarSelector", "createConfigByte:  "+hasPosition+" "+hasSensors+" "+hasStates+" "+hasCommandResult+" "+hasEvent+" "+hasFuel);
        // Each flag is a separate bit, so += and |= give the same result. E.g. position and event
        // give 0x11 = 17.
        int result = 0;

        if (hasPosition) result += Constants.TELEMDATA_POS_MASK;
        if (hasSensors) result |= Constants.TELEMDATA_SENSORS_MASK;
        if (hasStates) result+=Constants.TELEMDATA_STATES_MASK;
        if (hasCommandResult) result+=Constants.COMMAND_RESULT_MASK;
        if (hasEvent) result+=Constants.CAR_EVENT_MASK;
        if (hasFuel) result+=Constants.TELEMDATA_FUEL_MASK;
        return result;
    }



    public String formatHours(int sec)
    {
        // Hours are not wrapped at 24: 3725 gives 01:02:05 and 90000 gives 25:00:00;
        // Locale.ENGLISH keeps the digits ASCII.
        int hour=sec/3600;
        int min=(sec-(hour*3600))/60;
        int sekund=(sec-(hour*3600))%60;
        return String.format(Locale.ENGLISH,"%02d:%02d:%02d",hour,min,sekund);
    }


    public String getEngine(Context context,int engineByte) {
        String[] engines=context.getResources().getStringArray(R.array.engines);
        // Negative codes give an empty string, codes inside the array give their entry, and larger
        // codes give the generic other-engine text.
        if (engineByte<0) return "";
        else if (engineByte<engines.length) return engines[engineByte];
        else return context.getString(R.string.engine_other);
    }

    public String getColor(Context context,String colorId) {
        String[] array_colors=context.getResources().getStringArray(R.array.colors);
        EnumConstants.COLOR color=null;
        try {
            // valueOf needs the exact constant name; unknown or null ids throw, are caught, and
            // give an empty string.
            color= EnumConstants.COLOR.valueOf(colorId);
        } catch (Exception ex) {;}

        // The colors array is indexed by ordinal, so its order must follow the COLOR enum.
        return color!=null?array_colors[color.ordinal()]:"";
    }

    /**
     * Fetches the token asynchronously and uploads it from the completion listener, so the method
     * returns before the upload happens.
     */
    public void updateToken(final boolean isFcmToken, final CarDataController carDataController)
    {
        /**
         * ~~~ Обновление токена Firebase на сервере ~~~
         */
        // 1 - получить токен
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // A failed task or a missing result ends here without an upload or a
                        // retry.
                        if (!task.isSuccessful() || task.getResult() == null) return;

                        // When isFcmToken is false the saved token is not compared, so the token
                        // is uploaded on every successful fetch.
                        String token = task.getResult().getToken();
                        // Если обновление по требованию FCM, то проверяем, может уже загружен
                        if (isFcmToken && carDataController.getPreferences().getFirebaseToken().equals(token)) return;


                        // 2 - отправка на сервер
                        carDataController.getDataServer().updateFirebaseToken(token);
                    }
                });
    }


}
