/*
 * A named option whose identity is its key alone, paired with an Updater that writes the key's
 * bytes and a value into a MessageDigest. Options uses these as map keys and calls update on each
 * while building a disk cache key. The value given to of or withKeyAndValue serves as the default
 * that Options.get falls back to.
 */
package app.options;

import java.security.MessageDigest;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Preconditions;

public final class Option {
  private final Updater updater;
  private final String key;
  private final Object value;
  /**
   * The key's bytes, computed on first update. The field is volatile so other threads see the
   * filled array, and a race only recomputes an equal array.
   */
  private volatile byte[] keyBytes;

  private Option(String key, Object value, Updater updater) {
      // An empty key is rejected here, and a null updater is rejected on the next line.
      this.key = Preconditions.checkNotEmpty(key);
      this.value = value;
      this.updater = Preconditions.checkNotNull(updater);
  }

  public static Option of(String key, Object value, Updater updater) {
    return new Option(key, value, updater);
  }

  private static Updater emptyUpdater() { return EMPTY_UPDATER; }

  private byte[] getKeyBytes() {
    if (keyBytes == null) {
      keyBytes = key.getBytes(Key.CHARSET);
    }
    return keyBytes;
  }

  public static Option withKey(String key) {
    // Options built here and by withKeyAndValue use the no-op updater, so they add nothing to a
    // digest.
    return new Option(key, null, emptyUpdater());
  }

  public static Option withKeyAndValue(String key, Object value) {
    return new Option(key, value, emptyUpdater());
  }

  public Object getValue() { return value; }

  @Override
  public boolean equals(Object o) {
    if (o instanceof Option) {
      Option other = (Option) o;
      // Only the key counts, so two options with the same key but different values or updaters are
      // equal, consistent with hashCode.
      return key.equals(other.key);
    }
    return false;
  }

  public void update(Object o, MessageDigest messageDigest) {
    updater.update(getKeyBytes(), o, messageDigest);
  }

  @Override
  public int hashCode() {
    return key.hashCode();
  }

  @Override
  public String toString() {
    return "Option{"
        + "key='"
        + key
        + '\''
        + '}';
  }

  public interface Updater {
    void update(
        byte[] keyBytes,
        Object value,
        MessageDigest messageDigest);
  }

  private static final Updater EMPTY_UPDATER =
      new Updater() {
        @Override
        public void update(
            byte[] keyBytes,
            Object value,
            MessageDigest messageDigest) {
          // Do nothing.
        }
      };
}
