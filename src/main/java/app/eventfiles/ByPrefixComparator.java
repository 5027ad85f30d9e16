/*
 * Sorting with this comparator groups files only by their leading name characters, so files with
 * the same prefix compare equal and keep their relative order under a stable sort.
 */
package app.eventfiles;

import java.io.File;
import java.util.Comparator;

/**
 * Compares files by the first {@link EventFileManager#PREFIX_LENGTH} characters of their names.
 */
public final class ByPrefixComparator implements Comparator {
  public static final ByPrefixComparator INSTANCE = new ByPrefixComparator();

  @Override
  public int compare(final Object obj0, final Object obj1) {
    final File f0 = (File) obj0;
    final File f1 = (File) obj1;
    // A name shorter than PREFIX_LENGTH makes substring throw StringIndexOutOfBoundsException.
    return f0.getName().substring(0, EventFileManager.PREFIX_LENGTH)
             .compareTo(f1.getName().substring(0, EventFileManager.PREFIX_LENGTH));
  }
}
