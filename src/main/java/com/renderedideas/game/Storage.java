/*
 * Keeps string settings by key in one RMS record store, each record holding the key and then the
 * value as two writeUTF strings. Every call opens the store, finds the key's record by a linear
 * scan in findRecord and closes the store again, logging any error. Example: setValue("sound",
 * "on") on an empty store adds a record; a later setValue("sound", "off") overwrites that same
 * record, and getValue("sound") returns "off".
 */
package com.renderedideas.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * The game's settings, kept in an RMS record store so they survive a restart. Each record holds
 * one key and its value.
 */
public final class Storage {

    private static final String STORE_NAME = "settings";

    /**
     * The stored value, or null when the key was never set.
     */
    public static synchronized String getValue(String key) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(STORE_NAME, true);
            // -1 can't clash with a record id, because RMS ids start at 1.
            int id = findRecord(store, key);
            if (id == -1) {
                return null;
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
            // Skips the stored key to reach the value.
            in.readUTF();
            return in.readUTF();
        } catch (Exception e) {
            System.out.println("Storage.getValue:" + key + ":" + e);
            return null;
        } finally {
            close(store);
        }
    }

    /**
     * Synchronized so that another setValue can't run between the lookup and the add and store two
     * records for the same key.
     */
    public static synchronized void setValue(String key, String value) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(STORE_NAME, true);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(key);
            out.writeUTF(value);
            byte[] record = bytes.toByteArray();
            int id = findRecord(store, key);
            if (id == -1) {
                store.addRecord(record, 0, record.length);
            } else {
                store.setRecord(id, record, 0, record.length);
            }
        } catch (Exception e) {
            System.out.println("Storage.setValue:" + key + ":" + e);
        } finally {
            close(store);
        }
    }

    /**
     * Returns the first record whose leading string equals key.
     */
    private static int findRecord(RecordStore store, String key) throws Exception {
        RecordEnumeration records = store.enumerateRecords(null, null, false);
        try {
            while (records.hasNextElement()) {
                int id = records.nextRecordId();
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
                if (in.readUTF().equals(key)) {
                    return id;
                }
            }
            return -1;
        } finally {
            // Frees the enumeration even when a record can't be read.
            records.destroy();
        }
    }

    private static void close(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }
}
