/*
 * Converts SafeParcelable objects to and from byte arrays through a pooled Parcel, and carries
 * them in Intents, Bundles and encoded strings. Single objects go through toBytes and fromBytes.
 * Lists are stored in one of two ways: as one parcel written with writeTypedList (toBytesList and
 * listFromBytes), or, in the deprecated methods, as a serializable ArrayList holding one byte
 * array per element. Readers must use the method that matches how the data was written, because
 * the two list layouts are not interchangeable.
 */
package parcel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import annotation.MaybeNull;
import annotation.NeverNull;

import collect.IterableLists;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import common.Checks;

import java.util.ArrayList;
import java.util.Iterator;

import sdk.SdkApi;

import util.ByteStrings;

@SdkApi
public final class ParcelUtils {
    @NeverNull
    @SdkApi
    public static <T extends SafeParcelable> T fromBytes(@NeverNull byte[] bytes, @NeverNull Parcelable.Creator<T> creator) {
        // The Parcel is rewound to position 0 after unmarshall because unmarshall leaves the read
        // position at the end of the copied data.
        Checks.checkNotNull(creator);
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        parcel.setDataPosition(0);
        T parcelable = creator.createFromParcel(parcel);
        parcel.recycle();
        return parcelable;
    }

    @MaybeNull
    @SdkApi
    public static <T extends SafeParcelable> T fromIntent(@NeverNull Intent intent, @NeverNull String key, @NeverNull Parcelable.Creator<T> creator) {
        // A missing extra yields null rather than an exception; bytes that are present go to
        // fromBytes unchanged.
        byte[] byteArrayExtra = intent.getByteArrayExtra(key);
        if (byteArrayExtra == null) {
            return null;
        }
        return fromBytes(byteArrayExtra, creator);
    }

    @NeverNull
    @SdkApi
    public static <T extends SafeParcelable> T fromString(@NeverNull String encoded, @NeverNull Parcelable.Creator<T> creator) {
        // Reverses toEncodedString: ByteStrings turns the string back into bytes, which are then
        // parsed.
        return fromBytes(ByteStrings.decode(encoded), creator);
    }

    @Deprecated
    @MaybeNull
    public static <T extends SafeParcelable> ArrayList<T> fromBundleList(@NeverNull Bundle bundle, @NeverNull String key, @NeverNull Parcelable.Creator<T> creator) {
        // Expects the layout written by putListInBundle: an ArrayList whose elements each hold one
        // object's bytes. A missing key gives null, and the result keeps the stored order.
        ArrayList serialized = (ArrayList) bundle.getSerializable(key);
        if (serialized == null) {
            return null;
        }
        ArrayList<T> list = new ArrayList<>(serialized.size());
        int size = serialized.size();
        for (int i = 0; i < size; i++) {
            list.add(fromBytes((byte[]) serialized.get(i), creator));
        }
        return list;
    }

    @MaybeNull
    @SdkApi
    public static <T extends SafeParcelable> ArrayList<T> fromBundleBytes(@NeverNull Bundle bundle, @NeverNull String key, @NeverNull Parcelable.Creator<T> creator) {
        return listFromBytes(bundle.getByteArray(key), creator);
    }

    @MaybeNull
    @SdkApi
    public static <T extends SafeParcelable> ArrayList<T> listFromBytes(@MaybeNull byte[] bytes, @NeverNull Parcelable.Creator<T> creator) {
        // Null input gives null, while an empty array is still parsed. The finally block recycles
        // the Parcel even when readTypedList throws.
        if (bytes == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        parcel.setDataPosition(0);
        try {
            ArrayList<T> list = new ArrayList<>();
            parcel.readTypedList(list, creator);
            return list;
        } finally {
            parcel.recycle();
        }
    }

    @Deprecated
    @MaybeNull
    @SdkApi
    public static <T extends SafeParcelable> ArrayList<T> fromIntentList(@NeverNull Intent intent, @NeverNull String key, @NeverNull Parcelable.Creator<T> creator) {
        // Uses the same per-element layout as fromBundleList, read from an Intent extra written by
        // putListInIntent.
        ArrayList serialized = (ArrayList) intent.getSerializableExtra(key);
        if (serialized == null) {
            return null;
        }
        ArrayList<T> list = new ArrayList<>(serialized.size());
        int size = serialized.size();
        for (int i = 0; i < size; i++) {
            list.add(fromBytes((byte[]) serialized.get(i), creator));
        }
        return list;
    }

    @MaybeNull
    @SdkApi
    public static <T extends SafeParcelable> ArrayList<T> listFromIntentBytes(@NeverNull Intent intent, @NeverNull String key, @NeverNull Parcelable.Creator<T> creator) {
        return listFromBytes(intent.getByteArrayExtra(key), creator);
    }

    @Deprecated
    public static <T extends SafeParcelable> void putListInBundle(@NeverNull Iterable<T> iterable, @NeverNull Bundle bundle, @NeverNull String key) {
        // Each element is marshalled separately by toBytes, and the resulting list of arrays is
        // stored with putSerializable for fromBundleList to read back.
        ArrayList arrayList = new ArrayList();
        Iterator<T> it = iterable.iterator();
        while (it.hasNext()) {
            arrayList.add(toBytes(it.next()));
        }
        bundle.putSerializable(key, arrayList);
    }

    @SdkApi
    public static <T extends SafeParcelable> void putListBytesInBundle(@NeverNull Iterable<T> iterable, @NeverNull Bundle bundle, @NeverNull String key) {
        bundle.putByteArray(key, toBytesList(iterable));
    }

    @NeverNull
    @SdkApi
    public static <T extends SafeParcelable> byte[] toBytesList(@NeverNull Iterable<T> iterable) {
        // The Iterable becomes a List because writeTypedList takes a list. The whole list,
        // including its length, goes into one byte array, which listFromBytes reads back.
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeTypedList(IterableLists.toList(iterable));
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    @Deprecated
    @SdkApi
    public static <T extends SafeParcelable> void putListInIntent(@NeverNull Iterable<T> iterable, @NeverNull Intent intent, @NeverNull String key) {
        ArrayList arrayList = new ArrayList();
        Iterator<T> it = iterable.iterator();
        while (it.hasNext()) {
            arrayList.add(toBytes(it.next()));
        }
        intent.putExtra(key, arrayList);
    }

    @SdkApi
    public static <T extends SafeParcelable> void putListBytesInIntent(@NeverNull Iterable<T> iterable, @NeverNull Intent intent, @NeverNull String key) {
        intent.putExtra(key, toBytesList(iterable));
    }

    @NeverNull
    @SdkApi
    public static <T extends SafeParcelable> byte[] toBytes(@NeverNull T parcelable) {
        Parcel parcel = Parcel.obtain();
        // Flags 0 writes the object normally. marshall copies the bytes out before the Parcel is
        // recycled, so the returned array does not depend on the pooled Parcel.
        parcelable.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    @SdkApi
    public static <T extends SafeParcelable> void putInIntent(@NeverNull T parcelable, @NeverNull Intent intent, @NeverNull String key) {
        // Stored as a byte-array extra, which fromIntent reads under the same key.
        intent.putExtra(key, toBytes(parcelable));
    }

    @NeverNull
    @SdkApi
    public static <T extends SafeParcelable> String toEncodedString(@NeverNull T parcelable) {
        return ByteStrings.encode(toBytes(parcelable));
    }
}
