/*
 * Writes an ExtendableSavedState holding two bundles into a Parcel and reads it back through
 * CREATOR. It then checks that both keyed bundles and the super state come back.
 */
package app.savedstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.os.Parcel;

import androidx.customview.view.AbsSavedState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ExtendableSavedState keeps its bundles through a Parcel. */
@RunWith(RobolectricTestRunner.class)
public class ExtendableSavedStateTest {

    @Test
    public void bundlesSurviveAParcel() {
        final ExtendableSavedState state = new ExtendableSavedState(AbsSavedState.EMPTY_STATE);
        final Bundle first = new Bundle();
        first.putString("name", "router");
        final Bundle second = new Bundle();
        second.putInt("count", 3);
        state.states.put("a", first);
        state.states.put("b", second);

        final Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Rewinding is required because writing leaves the position at the end, and
        // createFromParcel would read nothing from there.
        parcel.setDataPosition(0);
        final ExtendableSavedState read = ExtendableSavedState.CREATOR.createFromParcel(parcel);
        // The parcel is recycled only after reading, since the read state has already taken its
        // data.
        parcel.recycle();

        assertEquals(2, read.states.size());
        assertEquals("router", read.states.get("a").getString("name"));
        assertEquals(3, read.states.get("b").getInt("count"));
        // assertSame requires the very instance EMPTY_STATE, not an equal copy.
        assertSame(AbsSavedState.EMPTY_STATE, read.getSuperState());
    }
}
