package com.pelritec.core.android.helper;

import android.content.Context;

import com.pelritec.core.R;
import com.pelritec.core.android.controller.preferences.PreferencesController;

/** Helfer zur Umrechnung der Werte */
public class MeasureSystemHelper
{
    /** Messsysteme */
    public enum MEASURE_SYSTEM
    {
        /** metrisches Messsystem */
        METRIC(1.60934d, 3.785d),
        /** mit amerikanischen und imperalen */
        IMPERIAL(0.62137d, 0.264d);

        /**
         * Both values are factors that a stored value is multiplied by. Distance factors are used
         * for distance and speed, volume factors for volume and consumption.
         */
        MEASURE_SYSTEM(double distance, double volume)
        {
            _distance = distance;
            _volume = volume;
        }

        public double getDistance()
        {
            return _distance;
        }

        public double getVolume()
        {
            return _volume;
        }

        private final double _distance;
        private final double _volume;
    }

    private Context _context;
    private PreferencesController _preferences;

    /**
     * Konstruktor mit Context
     * @param context
     *        Context
     * @param preferences
     *        Einstellungen
     */
    public MeasureSystemHelper(Context context, PreferencesController preferences)
    {
        _context = context;
        _preferences = preferences;
    }

    /** Gibt das Mess-System zurück */
    public MEASURE_SYSTEM getMeasureSystem() { return MEASURE_SYSTEM.valueOf(_preferences.getMeasureSystem()); }

    /**
     * Gibt einen gerundeten Wert für die Distanz zurück
     * @param value
     *        Wert
     * @param convertToSystem
     *        Zurückzugebendes Mess-System
     * @param places
     *        Stellen vor dem Komma, auf die gerundet wird, z.B. 1 => auf Zehner
     * @return Gerundeter Wert
     */
    public long getDistanceRounded(long value, MEASURE_SYSTEM convertToSystem, int places)
    {
        // places counts the places before the decimal point. Example: 1000 with IMPERIAL and 1 gives
        // 1000 * 0.62137 / 10 = 62.137, rounded to 62, times 10 = 620.
        double factor = Math.pow(10d, places);
        double result = value * convertToSystem.getDistance() / factor;
        // Math.round returns a long, and multiplying by the double factor needs the cast back.
        return (long)(Math.round(result) * factor);
    }

    /** Gibt einen gerundeten Wert für die Distanz zurück */
    public int getDistanceRounded(int value) { return (int)getDistanceRounded(value, getMeasureSystem(), 1); }

    /**
     * Gibt einen gerundeten Wert für die Volumen zurück
     * @param value
     *        Wert in Liter
     * @param convertToSystem
     *        Zurückzugebendes Mess-System
     * @param places
     *        Z.B. für 123.456 ist der Parameter 1 => 123.5 und 2 wäre => 123.46 und 3 => 123.456
     * @return Gerundeter Wert
     */
    public double getVolumeRounded(double value, MEASURE_SYSTEM convertToSystem, int places)
    {
        double factor = Math.pow(10d, places);
        // Here places counts the decimal places. Example: 10 with IMPERIAL and 2 gives 10 * 0.264 *
        // 100 = 264, rounded and divided = 2.64.
        return Math.round(value * convertToSystem.getVolume() * factor) / factor;
    }

    /**
     * Gibt einen gerundeten Wert für die Verbrauch zurück
     * @param value
     *        Wert in Liter pro 100 Kilometer
     * @param convertToSystem
     *        Zurückzugebendes Mess-System
     * @param places
     *        Z.B. für 123.456 ist der Parameter 1 => 123.5 und 2 wäre => 123.46 und 3 => 123.456
     * @return Gerundeter Wert
     */
    public double getConsumptionRounded(double value, MEASURE_SYSTEM convertToSystem, int places)
    {
        double factor = Math.pow(10d, places);
        // The value is inverted, not scaled. Example: METRIC and 8 gives 100 * 3.785 / (8 *
        // 1.60934) ≈ 29.3987, rounded to 29.40.
        double result = 100 * convertToSystem.getVolume() / (value * convertToSystem.getDistance());
        return Math.round(result * factor) / factor;
    }

    /**
     * Gibt eine Einheit für die Distanz zurück
     * @param convertToSystem
     *        Zurückzugebendes Mess-System
     * @return Einheit für die Distanz
     */
    public String getDistanceUnit(MEASURE_SYSTEM convertToSystem)
    {
        return getUnit(R.array.measure_distance, convertToSystem);
    }

    /** Gibt eine Einheit für die Distanz zurück */
    public String getDistanceUnit() { return getDistanceUnit(getMeasureSystem()); }

    /**
     * Gibt eine Einheit für die Volumen zurück
     * @param convertToSystem
     *        Zurückzugebendes Mess-System
     * @return Einheit für die Volumen
     */
    public String getVolumeUnit(MEASURE_SYSTEM convertToSystem)
    {
        return getUnit(R.array.measure_volume, convertToSystem);
    }

    /** Gibt eine Einheit für die Volumen zurück */
    public String getVolumeUnit() { return getVolumeUnit(getMeasureSystem()); }

    /**
     * Gibt eine Einheit für die Geschwindigkeit zurück
     * @param convertToSystem
     *        Zurückzugebendes Mess-System
     * @return Einheit für die Geschwindigkeit
     */
    public String getSpeedUnit(MEASURE_SYSTEM convertToSystem)
    {
        return getUnit(R.array.measure_speed, convertToSystem);
    }

    /** Gibt eine Einheit für die Geschwindigkeit zurück */
    public String getSpeedUnit() { return getSpeedUnit(getMeasureSystem()); }

    /**
     * Gibt eine Einheit für die Verbrauch zurück
     * @param convertToSystem
     *        Zurückzugebendes Mess-System
     * @return Einheit für die Verbrauch
     */
    public String getConsumptionUnit(MEASURE_SYSTEM convertToSystem)
    {
        return getUnit(R.array.measure_consumption, convertToSystem);
    }

    /** Gibt eine Einheit für die Verbrauch zurück */
    public String getConsumptionUnit() { return getConsumptionUnit(getMeasureSystem()); }

    /** Fertig konvertierten Wert für Distanz zurück */
    public int getDistance(int value)
    {
        if (getMeasureSystem() == MEASURE_SYSTEM.IMPERIAL) {
            // Rounded to whole units. Metric values are returned unchanged.
            return (int)getDistanceRounded(value, MEASURE_SYSTEM.IMPERIAL, 0);
        }
        return value;
    }

    /** Fertig konvertierten Wert für Distanz zurück */
    public long getDistance(long value)
    {
        if (getMeasureSystem() == MEASURE_SYSTEM.IMPERIAL) {
            return getDistanceRounded(value, MEASURE_SYSTEM.IMPERIAL, 0);
        }
        return value;
    }

    /** Fertig konvertierten Wert für Volumen zurück */
    public double getVolume(double value)
    {
        if (getMeasureSystem() == MEASURE_SYSTEM.IMPERIAL) {
            return getVolumeRounded(value, MEASURE_SYSTEM.IMPERIAL, 2);
        }
        return value;
    }

    /** Fertig konvertierten Wert für Volumen zurück */
    public float getVolume(float value)
    {
        if (getMeasureSystem() == MEASURE_SYSTEM.IMPERIAL) {
            return (float)getVolumeRounded(value, MEASURE_SYSTEM.IMPERIAL, 2);
        }
        return value;
    }

    /** Fertig konvertierten Wert für Geschwindigkeit zurück */
    public short getSpeed(short value)
    {
        if (getMeasureSystem() == MEASURE_SYSTEM.IMPERIAL) {
            // Speed uses the distance factor and rounds to tens. Example: 100 gives 6.2137 tens,
            // rounded to 6, so 60.
            return (short)getDistanceRounded(value, MEASURE_SYSTEM.IMPERIAL, 1);
        }
        return value;
    }

    /** Fertig konvertierten Wert für Verbrauch zurück */
    public double getConsumption(double value)
    {
        if (getMeasureSystem() == MEASURE_SYSTEM.IMPERIAL) {
            // The imperial figure is computed with METRIC's factors through the inversion in
            // getConsumptionRounded.
            return getConsumptionRounded(value, MEASURE_SYSTEM.METRIC, 2);
        }
        return value;
    }

    /**
     * Helfer-Methode zur Einheiten
     * @param resId
     *        ID für Ressource
     * @param convertToSystem
     *        Mess-System
     * @return Gibt die Einheit zurück
     */
    private String getUnit(int resId, MEASURE_SYSTEM convertToSystem)
    {
        String[] measure = _context.getResources().getStringArray(resId);
        // Units are looked up by enum ordinal. Each unit array must list METRIC's entry first and
        // IMPERIAL's second, and reordering the enum changes every unit.
        return measure[convertToSystem.ordinal()];
    }
}
