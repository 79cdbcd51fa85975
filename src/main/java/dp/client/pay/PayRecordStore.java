/*
 * Keeps each item's paid count in a record store; the record id is the item's totalTimes. Each
 * record holds two bytes: the paid count, then the channel it was paid on. Every public call opens
 * the store, does one read or write, then closes it.
 */
package dp.client.pay;

import javax.microedition.rms.RecordStore;

public final class PayRecordStore {

  static RecordStore store;

  static int reduceTimes(int totalTimes, int timesCost, int channel) {
    initRecords(20, null);
    byte[] timesData = readRecord(totalTimes);
    closeStore();
    // 判断当前记录是否属于同一通道
    if (channel == timesData[1]) {
      return timesCost-timesData[0];
    } else {
      return timesCost;
    }
  }

  static void saveTimes(int totalTimes, int times, int channel) {
    initRecords(20, null);
    byte[] timesData = new byte[2];
    timesData[0] = (byte)(times);
    timesData[1] = (byte)(channel);
    writeRecord(timesData, totalTimes);
    closeStore();
  }

  private static void initRecords(int len, byte[][] datas) {
    try {
      // Returns at once if the store is still open; seeding happens only for a store that has just
      // been opened.
      if (store == null || !store.getName().equals("DarkBlood_PAY")) {
        store = RecordStore.openRecordStore("DarkBlood_PAY", true);
      } else {
        return;
      }
      // A store opened with zero records is new; it gets len records of {0,0}, so with 20 the ids
      // 1 to 20 exist and totalTimes must fall in that range.
      if (store.getNumRecords() != 0) {
        return;
      }
      if (datas != null) {
        for (int i = 0; i < len; i++) {
          store.addRecord(datas[i], 0, datas.length);
        }
      } else {
        byte[] sigleData = new byte[] {
          (byte)0, (byte)0
        };
        for (int i = 0; i < len; i++) {
          store.addRecord(sigleData, 0, sigleData.length);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static void closeStore() {
    try {
      if (store != null) {
        store.closeRecordStore();
        // Clearing the field makes the next initRecords reopen the store.
        store = null;
        System.gc();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static void writeRecord(byte[] data, int idx) {
    if (store == null) {
      return;
    }
    try {
      // On a seeded store the record at idx is overwritten in place; an empty store gets a first
      // record added instead.
      if (store.getNumRecords() > 0) {
        store.setRecord(idx, data, 0, data.length);
      } else {
        store.addRecord(data, 0, data.length);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static byte[] readRecord(int idx) {
    try {
      if (store != null && store.getNumRecords() > 0) {
        return store.getRecord(idx);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }
}
