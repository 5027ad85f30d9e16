package app.eventfiles;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts file names that start with "event".
 */
public final class EventFileFilter implements FilenameFilter {
  public static final EventFileFilter INSTANCE = new EventFileFilter();

  @Override
  public boolean accept(final File dir, final String name) {
    // Unlike CommittedEventFileFilter, this also accepts names ending in "_".
    return name.startsWith("event");
  }
}
