// Small stand-in for MPAndroidChart's Description, with only the members this app calls.
package com.github.mikephil.charting.components;

/**
 * The chart's description text. The app only switches it off, so it holds no text.
 */
public class Description extends ComponentBase {
}
