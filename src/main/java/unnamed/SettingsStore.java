/*
 * Keeps two settings in memory and in one record of the "settings" record store: whether the terms
 * screen is still due, and an IMSI. getInstance creates one shared instance on first use, and its
 * constructor loads the stored record. Each setter changes its field and then calls save, which
 * writes both values again. save writes a boolean and then a UTF string, and the constructor reads
 * them back in that same order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import com.nokia.mid.appl.hereandnow.AppNavigator;

/**
 * The terms flag and the IMSI stored at agreement, kept as record 1 of the "settings" record
 * store. The server URL is the suite's Content-Server-URL attribute.
 */
public class SettingsStore {
    private static SettingsStore instance = null;
    /**
     * Defaults to true, so with no stored record, or one that fails to read, the terms screen is
     * due.
     */
    private boolean termsDue = true;
    private String imsi = "";

    private SettingsStore() {
        RecordStore store = null;
        try {
            // Passing false makes a missing store throw instead of creating an empty one, and the
            // catch then keeps the defaults.
            store = RecordStore.openRecordStore("settings", false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            this.termsDue = in.readBoolean();
            this.imsi = in.readUTF();
        } catch (Exception e) {
            // No settings stored yet
        } finally {
            close(store);
        }
    }

    /**
     * Synchronized so that two first calls at once cannot each build an instance and load the
     * record.
     */
    public static synchronized SettingsStore getInstance() {
        if (instance == null) {
            instance = new SettingsStore();
        }
        return instance;
    }

    public static String getServerUrl() {
        return AppNavigator.getMidlet().getAppProperty("Content-Server-URL");
    }

    /**
     * True while the terms screen is still due.
     */
    public boolean getTermsDue() {
        return this.termsDue;
    }

    public void setTermsDue(boolean termsDue) {
        this.termsDue = termsDue;
        save();
    }

    /**
     * "" until an IMSI is stored.
     */
    public String getImsi() {
        return this.imsi;
    }

    public void setImsi(String imsi) {
        // A null becomes "", so getImsi keeps its "" rule and writeUTF in save gets a string.
        this.imsi = (imsi == null) ? "" : imsi;
        save();
    }

    private void save() {
        RecordStore store = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bos);
            out.writeBoolean(this.termsDue);
            out.writeUTF(this.imsi);
            byte[] data = bos.toByteArray();

            // Passing true creates the store on the first save. A new store gets addRecord, whose
            // first id is 1; later saves overwrite record 1.
            store = RecordStore.openRecordStore("settings", true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
            // A failed save leaves the new value in memory only, so it lasts until the next start.
            e.printStackTrace();
        } finally {
            close(store);
        }
    }

    /**
     * A null store, from an open that failed, is skipped.
     */
    private static void close(RecordStore store) {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
