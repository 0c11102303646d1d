package com.jalrorel.sdk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Integer kept in memory as a bit-reversed, XOR-masked value.
 */
public final class XInt {
  private int data;
  /**
   * The same mask is used by every instance. The masked form in data is what is copied, saved,
   * compared and hashed.
   */
  private final int XOR = -145032850;
  private boolean rawDisplay;
  Utils.CRC32 dfnc_CRC32;

  /**
   * XInt
   *
   * @param val int
   */
  public XInt(final int val) {
    rawDisplay = false;
    dfnc_CRC32 = null;
    set(val);
  }

  /**
   * get
   *
   * @return int
   */
  public int get() {
    int iDecode = data ^ XOR;
    int val = 0;
    for (int i = 0; i < 32; i++) {
      // Bit i comes from bit 31-i. Reversal is its own inverse, so this undoes set. Example:
      // set(1) reverses to 0x80000000 before the mask is applied.
      val |= ( (iDecode >>> (31 - i)) & 1) << i;
    }

    return val;
  }

  /**
   * set
   *
   * @param val int
   *
   * @return int
   */
  public int set(final int val) {
    int iEncode = 0;
    for (int i = 0; i < 32; i++) {
      iEncode |= ( (val >>> (31 - i)) & 1) << i;
    }

    data = iEncode ^ XOR;

    return val;
  }

  public void set(final XInt val) {
    // The masked value is copied directly, which works because all instances share one mask.
    this.data = val.data;
  }

  /**
   * add
   *
   * @param val int
   *
   * @return int
   */
  public int add(final int val) {
    // Arithmetic wraps like plain int. In div and rem, a zero divisor throws ArithmeticException
    // before set, so the value is left unchanged.
    return set(get() + val);
  }

  /**
   * sub
   *
   * @param val int
   *
   * @return int
   */
  public int sub(final int val) {
    return set(get() - val);
  }

  /**
   * mul
   *
   * @param val int
   *
   * @return int
   */
  public int mul(final int val) {
    return set(get() * val);
  }

  /**
   * div
   *
   * @param val int
   *
   * @return int
   */
  public int div(final int val) {
    return set(get() / val);
  }

  /**
   * rem
   *
   * @param val int
   *
   * @return int
   */
  public int rem(final int val) {
    return set(get() % val);
  }

  /**
   * Save this XInt to DataOutputStream
   *
   * @param dos - the DataOutputStream
   */
  public final void writeTo(final DataOutputStream dos ) throws IOException {
    // The masked form is written. readFrom can restore it, but a plain int written elsewhere would
    // decode differently.
    dos.writeInt(data);
  }

  /**
   * Read this XInt from DataInputStream
   *
   * @param dis - the DataInputStream
   */
  public final void readFrom(final DataInputStream dis ) throws IOException {
    data = dis.readInt();
  }

  public String toString() {
    // Instances from createDefXInt print the masked form instead of the value.
    return "" + ( (rawDisplay) ? data : get());
  }

  public boolean equals(Object obj) {
    try {
      // A null or non-XInt argument throws inside the try and yields false.
      return ((XInt) obj).data == data;
    }
    catch (Throwable thr) {
      return false;
    }
  }

  public int hashCode() {
    return data;
  }

  /**
   * createArray
   *
   * @param size int
   *
   * @return XInt[]
   */
  public static final XInt[] createArray(final int size, final int defVal) {
    XInt[] a = new XInt[size];
    fillArray(a, defVal);
    return a;
  }

  public static final XInt[] createArray(final int[] values) {
    XInt[] a = new XInt[values.length];
    fillArray(a, values);
    return a;
  }

  public static final void fillArray(final XInt[] array, final int defVal) {
    for (int i = 0; i < array.length; i++)
      array[i] = new XInt(defVal);
  }

  public static final void fillArray(final XInt[] array, final int[] values) {
    for (int i = 0; i < array.length; i++)
      array[i] = new XInt(values[i]);
  }

  public static final void copyArray(final XInt[] from, final XInt[] to) {
    // Copies from.length entries. The array "to" must be at least that long and already filled
    // with instances.
    for (int i = 0; i < from.length; i++)
      to[i].data = from[i].data;
  }

  public static final boolean arraysEquals(XInt[] arr1, XInt[] arr2) {
    if (arr1 == arr2) return true;
    if (arr1 == null || arr2 == null || arr1.length != arr2.length) return false;

    for(int i = 0; i < arr1.length; i++) {
      if(arr1[i].data != arr2[i].data) return false;
    }

    return true;
  }

  static final XInt createDefXInt(int val){
    XInt xi = new XInt(val);
    xi.rawDisplay = true;
    xi.dfnc_CRC32 = Utils.dfnce_key_for_keys_of_keys;
    return xi;
  }

  static final XInt createDefXInt(XInt val){
    return createDefXInt(val.get());
  }
}
