/*
 * Uses standard Java object serialization, whatever the class name says: serialize writes one
 * object graph, read returns whatever object comes back, and deserialize reads one object and
 * copies its instance fields into an existing object. Write failures come back as null and read
 * failures as DecodeException, so callers must check for both.
 */
package com.xiaomi.push;

import app.log.api.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Turns push messages and envelopes into bytes and back. deserialize fills the given object in
 * place, field by field.
 */
public class ThriftSerializer {
    /**
     * Null when the object can't be written.
     */
    public static byte[] serialize(Object message) {
        if (message == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(message);
            out.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            // Errors such as a field that is not Serializable are logged and come back as null
            // rather than being thrown.
            Logger.logException(e);
            return null;
        }
    }

    /**
     * Same as serialize, with the same null-on-failure result.
     */
    public static byte[] toBytes(Object message) {
        return serialize(message);
    }

    /**
     * The message the bytes hold, whatever its type.
     */
    public static Object read(byte[] data) throws DecodeException {
        try {
            // A null array fails in the stream constructor and is reported as a DecodeException,
            // like any other error.
            return new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
        } catch (Exception e) {
            throw new DecodeException("fail to decode the message", e);
        }
    }

    public static void deserialize(Object target, byte[] data) throws DecodeException {
        if (data == null) {
            throw new DecodeException("the message byte is empty.", null);
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            Object read = in.readObject();
            // The object read must be of the target's class or a subclass of it; otherwise nothing
            // is copied.
            if (!target.getClass().isInstance(read)) {
                throw new DecodeException("unexpected message " + read.getClass().getName(), null);
            }
            // Walks from the target's class up to, but not including, Object, so inherited fields
            // are copied too. The copy is shallow: the target shares field references with the
            // object that was read.
            for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    field.setAccessible(true);
                    field.set(target, field.get(read));
                }
            }
        } catch (DecodeException e) {
            // Rethrown unchanged, so the specific messages above are not wrapped in the generic
            // one.
            throw e;
        } catch (Exception e) {
            throw new DecodeException("fail to decode the message", e);
        }
    }
}
