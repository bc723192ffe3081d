/*
 * Checks that DateTimeHolder.isToday compares the whole date and not only the day of the month. It
 * also checks that a DialogParamsHolder carrying a View and a click listener, and a MenuItemHolder
 * carrying a drawable, both survive writeSerializable and readSerializable through one Parcel.
 */
package com.prilevel.androidtools.holder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.view.View;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HolderTest {

    @Test
    public void isTodayOnlyForTodaysDate() {
        assertTrue(new DateTimeHolder().isToday());
        // Same day of the month, another year.
        assertFalse(new DateTimeHolder().add(Calendar.YEAR, -4).isToday());
    }

    @Test
    public void holdersWithViewListenerOrDrawableGoIntoAParcel() {
        Context context = RuntimeEnvironment.getApplication();
        DialogParamsHolder params = new DialogParamsHolder().setTitle("title").setView(new View(context))
                .setOnClickListener((dialog, which) -> { });
        MenuItemHolder item = new MenuItemHolder(context, 1, 2, 0).setDrawable(new ColorDrawable());
        Parcel parcel = Parcel.obtain();
        parcel.writeSerializable(params);
        parcel.writeSerializable(item);
        // Rewinds the parcel before reading; the objects come back in the order they were written.
        parcel.setDataPosition(0);

        assertEquals("title", ((DialogParamsHolder) parcel.readSerializable()).getTitle());
        assertEquals(1, ((MenuItemHolder) parcel.readSerializable()).getId());
    }
}
