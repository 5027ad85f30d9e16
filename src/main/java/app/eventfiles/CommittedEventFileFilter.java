package app.eventfiles;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts event files whose names do not end with an underscore.
 */
public final class CommittedEventFileFilter implements FilenameFilter {
  public static final CommittedEventFileFilter INSTANCE = new CommittedEventFileFilter();

  @Override
  public boolean accept(final File dir, final String name) {
    // Names starting with "event" are still rejected when they end in "_".
    return name.startsWith("event") && !name.endsWith("_");
  }
}
