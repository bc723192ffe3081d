/*
 * The static block registers the lite factories when this class is first initialized.
 */
package com.pelritec.core.carinphone.lite;

import com.pelritec.core.carinphone.lite.android.FactoryRegistration;

public class CIPApp extends com.pelritec.core.CIPApp {

	static {
		FactoryRegistration.registerFactories();
	}
}
