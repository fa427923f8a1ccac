/*
 * Shows PicturePickerFragment on a bare AppCompatActivity and records each value it passes to its
 * listener. choose opens the sheet, checks that it sits at the bottom of the window, clicks one
 * item, and checks that the sheet is gone. Take reports 0 then 2, pick reports 1 then 2, and
 * cancel or a tap on the container reports only 2.
 */
package com.cydedex.ui.photosheet;

import static com.cydedex.ui.MainScreenTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.Gravity;

import androidx.appcompat.app.AppCompatActivity;

import com.cydedex.CloudTest;
import com.cydedex.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The picture source sheet: take (0), pick (1), and closed (2) after any of them. */
public class PicturePickerTest extends CloudTest {

    /**
     * A fresh sheet and a fresh list are made on each call, so each returned list holds only that
     * choice's values.
     */
    private List<Integer> choose(AppCompatActivity host, int item) {
        List<Integer> told = new ArrayList<>();
        PicturePickerFragment sheet = new PicturePickerFragment();
        sheet.setListener(told::add);
        sheet.show(host.getSupportFragmentManager(), "picker");
        // DialogFragment.show commits its transaction asynchronously, so settle runs it before the
        // dialog and its view are read.
        settle();
        assertEquals(Gravity.BOTTOM, sheet.getDialog().getWindow().getAttributes().gravity);
        sheet.getView().findViewById(item).performClick();
        settle();
        // isAdded returning false shows the sheet dismissed itself after the click.
        assertFalse(sheet.isAdded());
        return told;
    }

    @Test
    public void eachChoiceIsToldThenTheClose() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        assertEquals(Arrays.asList(0, 2), choose(host, R.id.item_take_photo));
        assertEquals(Arrays.asList(1, 2), choose(host, R.id.item_select_picture));
        assertEquals(Arrays.asList(2), choose(host, R.id.item_cancel));
        assertEquals(Arrays.asList(2), choose(host, R.id.item_container));
    }
}
