// Small stand-in for MPAndroidChart's Legend, with only the members this app calls.
package com.github.mikephil.charting.components;

/**
 * The list of data set labels, each after a form in the data set's colour.
 */
public class Legend extends ComponentBase {
    public enum LegendForm {
        CIRCLE
    }

    private LegendForm _form = LegendForm.CIRCLE;
    private float _formSize = 8f;

    public void setForm(LegendForm form) {
        _form = form;
    }

    /**
     * @param size in dp
     */
    public void setFormSize(float size) {
        _formSize = size;
    }

    public float getFormSize() {
        return _formSize;
    }
}
