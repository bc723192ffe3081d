/*
 * Lite car info fragment with no added behaviour, built by FactoryRegistration.
 */
package com.pelritec.core.carinphone.lite.android.fragment;

public class CarInfoFragment extends com.pelritec.core.android.fragment.CarInfoFragment {
}
