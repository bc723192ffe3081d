/*
 * Checks two widgets of this package. This package's RecyclerView keeps its empty view showing and
 * holds a single observer on an adapter set twice, which it releases when another adapter replaces
 * it. A ValidEditText that is not required, left empty, reports no error despite its email
 * validator.
 */
package com.prilevel.androidtools.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.ConcatAdapter;

import com.prilevel.androidtools.validator.EmailValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private final Context _context = RuntimeEnvironment.getApplication();

    @Test
    public void adapterSetAgainOrReplacedKeepsOneEmptyViewObserver() {
        RecyclerView list = new RecyclerView(_context);
        View empty = new View(_context);
        list.setEmptyView(empty);
        ConcatAdapter adapter = new ConcatAdapter();

        list.setAdapter(adapter);
        list.setAdapter(adapter);
        // The adapter has no items, so the empty view is shown.
        assertEquals(View.VISIBLE, empty.getVisibility());

        list.setAdapter(new ConcatAdapter());
        // The replaced adapter must have no observer left.
        assertFalse(adapter.hasObservers());
    }

    @Test
    public void emptyOptionalFieldWithValidatorIsNoError() {
        ValidEditText email = new ValidEditText(_context);
        email.setRequired(false);
        email.setValidator(new EmailValidator());

        email.validate();

        assertFalse(email.isError());
    }
}
