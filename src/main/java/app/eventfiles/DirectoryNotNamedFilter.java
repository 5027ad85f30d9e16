package app.eventfiles;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts directories whose name differs from the given one.
 */
public final class DirectoryNotNamedFilter implements FileFilter {
  public final String name;

  public DirectoryNotNamedFilter(final String name) {
    this.name = name;
  }

  @Override
  public boolean accept(final File file) {
    // Plain files are always rejected; the name must match exactly to be excluded.
    return file.isDirectory() && !file.getName().equals(name);
  }
}
