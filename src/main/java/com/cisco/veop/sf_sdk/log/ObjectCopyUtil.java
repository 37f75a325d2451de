package com.cisco.veop.sf_sdk.log;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Deep copies and text forms of Serializable values, both through Java serialization. The text
 * form is the Base64 of the serialized bytes.
 */
public class ObjectCopyUtil {

    public static Object copy(Serializable value) {
        try {
            return fromBytes(toBytes(value));
        } catch (IOException | ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Returns null when the value (or anything it holds) cannot be serialized. */
    public static String serializeToString(Serializable value) {
        try {
            return Base64.encodeToString(toBytes(value), Base64.NO_WRAP);
        } catch (IOException e) {
            ErrorLogger.logException(e);
            return null;
        }
    }

    /** Returns null for null text and for text that is not a serialized value. */
    public static Serializable deserializeFromString(String text) {
        if (text == null) {
            return null;
        }
        try {
            return (Serializable) fromBytes(Base64.decode(text, Base64.NO_WRAP));
        } catch (IOException | ClassNotFoundException | IllegalArgumentException | ClassCastException e) {
            ErrorLogger.logException(e);
            return null;
        }
    }

    private static byte[] toBytes(Serializable value) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream output = new ObjectOutputStream(bytes)) {
            output.writeObject(value);
        }
        return bytes.toByteArray();
    }

    private static Object fromBytes(byte[] bytes) throws IOException, ClassNotFoundException {
        try (ObjectInputStream input = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return input.readObject();
        }
    }
}
