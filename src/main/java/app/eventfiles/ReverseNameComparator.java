package app.eventfiles;

import java.io.File;
import java.util.Comparator;

/**
 * Compares files by name in descending order.
 */
public final class ReverseNameComparator implements Comparator {
  public static final ReverseNameComparator INSTANCE = new ReverseNameComparator();

  /**
   * The arguments are swapped, so "event2" sorts before "event1".
   */
  @Override
  public int compare(final Object f0, final Object f1) {
    return ((File) f1).getName().compareTo(((File) f0).getName()); // reverse
  }
}
