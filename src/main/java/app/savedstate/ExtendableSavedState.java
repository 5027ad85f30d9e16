/*
 * Carries a view's parent saved state plus named Bundles through a Parcel. writeToParcel writes
 * the parent state, then a count, the key array and the Bundle array. The private parcel
 * constructor reads them back in the same order and rebuilds the map, so both sides must change
 * together. CREATOR sends unparcelling to that constructor.
 */
package app.savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

/**
 * {@link AbsSavedState} that also keeps a {@link Bundle} per string key.
 */
public class ExtendableSavedState extends AbsSavedState {
    /**
     * Callers put and get per-key Bundles here; it is never null.
     */
    @NonNull
    public final SimpleArrayMap<String, Bundle> states;

    @Override
    @NonNull
    public String toString() {
        // The identity hash tells instances apart in logs, e.g. "ExtendableSavedState{1a2b3c
        // states={...}}".
        return "ExtendableSavedState{" + Integer.toHexString(System.identityHashCode(this)) +
                " states=" + states + "}";
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Parent state goes first because the parcel constructor's super call consumes it first.
        super.writeToParcel(dest, flags);
        // The count is written so the reader can size both arrays before reading them.
        final int N = states.size();
        dest.writeInt(N);
        String[] keys = new String[N];
        Bundle[] values = new Bundle[N];
        for (int i = 0; i < N; i++) {
            keys[i] = states.keyAt(i);
            values[i] = states.valueAt(i);
        }
        dest.writeStringArray(keys);
        // Keys and values share indexes, so keys[i] pairs with values[i] on read.
        dest.writeTypedArray(values, 0);
    }

    /**
     * Constructor called from {@link #CREATOR}
     */
    private ExtendableSavedState(Parcel source, ClassLoader loader) {
        // Reads the parent state before the count, mirroring the write order.
        super(source, loader);
        final int count = source.readInt();
        final String[] keys = new String[count];
        // Fills the presized array; its length must match the key array's length as written.
        source.readStringArray(keys);
        final Bundle[] values = new Bundle[count];
        source.readTypedArray(values, Bundle.CREATOR);
        // Sized to count up front; an empty map round-trips as a count of 0 and two empty arrays.
        states = new SimpleArrayMap<>(count);
        for (int i = 0; i < count; i++) {
            states.put(keys[i], values[i]);
        }
    }

    /**
     * Starts with an empty map for fresh saves before any Bundles are added.
     */
    public ExtendableSavedState(Parcelable superState) {
        super(superState);
        states = new SimpleArrayMap<>();
    }

    public static final Creator<ExtendableSavedState> CREATOR =
            new ClassLoaderCreator<ExtendableSavedState>() {
                @NonNull
                @Override
                public ExtendableSavedState createFromParcel(@NonNull Parcel in, ClassLoader loader) {
                    return new ExtendableSavedState(in, loader);
                }

                @Nullable
                @Override
                public ExtendableSavedState createFromParcel(@NonNull Parcel in) {
                    // Used when no class loader is supplied; passes null on to the parent state.
                    return new ExtendableSavedState(in, null);
                }

                @NonNull
                @Override
                public ExtendableSavedState[] newArray(int size) {
                    return new ExtendableSavedState[size];
                }
            };
}
