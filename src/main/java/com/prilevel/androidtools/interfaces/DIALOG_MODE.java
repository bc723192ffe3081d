/*
 * An empty marker interface with no methods to implement.
 */
package com.prilevel.androidtools.interfaces;

public interface DIALOG_MODE {
}
