/*
 * A Glide Key that holds option-to-value pairs. set and putAll fill an ArrayMap, get falls back to
 * each option's own default value, and updateDiskCacheKey passes every entry through its option's
 * updater in map order.
 */
package app.options;

import java.security.MessageDigest;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.bumptech.glide.load.Key;

public final class Options implements Key {
  private final SimpleArrayMap values = new ArrayMap();

  private static void updateEntry(Option option, Object value, MessageDigest messageDigest) {
    option.update(value, messageDigest);
  }

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    for (int i = 0; i < values.size(); i++) {
      Option option = (Option) values.keyAt(i);
      Object value = values.valueAt(i);
      updateEntry(option, value, messageDigest);
    }
  }

  public Object get(Option option) {
    // containsKey is checked first, so an explicitly stored null is returned instead of the
    // option's default.
    return values.containsKey(option) ? values.get(option) : option.getValue();
  }

  public void putAll(Options o) {
    values.putAll(o.values);
  }

  public Options set(Option option, Object value) {
    // Because Option equality is by key, setting a second option with the same key replaces the
    // earlier entry's value.
    values.put(option, value);
    return this;
  }


  @Override
  public boolean equals(Object o) {
    if (o instanceof Options) {
      Options other = (Options) o;
      // Map equality compares entries pairwise, so two Options holding options with the same keys
      // and equal values are equal.
      return values.equals(other.values);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return values.hashCode();
  }

  @Override
  public String toString() {
    return "Options{" + "values=" + values + '}';
  }
}
