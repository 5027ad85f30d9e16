/*
 * Checks the event-file name filters, a directory filter and two file comparators. Each check
 * feeds fixed names or a small temporary directory tree straight to the filter or comparator and
 * asserts the outcome.
 */
package app.eventfiles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/** The event-file filters and comparators. */
public class EventFilesTest {

  @Test
  public void filtersAcceptTheirNames() throws Exception {
    // The directory argument is null, so these filters are judged on the name alone.
    assertTrue(EventFileFilter.INSTANCE.accept(null, "event1_"));
    assertFalse(EventFileFilter.INSTANCE.accept(null, "log1"));
    assertTrue(CommittedEventFileFilter.INSTANCE.accept(null, "event1"));
    // A trailing underscore is accepted by EventFileFilter but rejected by the committed filter.
    assertFalse(CommittedEventFileFilter.INSTANCE.accept(null, "event1_"));
    assertFalse(CommittedEventFileFilter.INSTANCE.accept(null, "log1"));
    assertTrue(new PrefixFilenameFilter("ab").accept(null, "abc"));
    // The prefix match is case-sensitive: "Abc" does not start with "ab".
    assertFalse(new PrefixFilenameFilter("ab").accept(null, "Abc"));

    final File dir = Files.createTempDirectory("events").toFile();
    // Two directories and one plain file are created. Only "keep" comes back, so the filter drops
    // both the plain file and the directory named "skip".
    assertTrue(new File(dir, "keep").mkdir() && new File(dir, "skip").mkdir() && new File(dir, "file").createNewFile());
    final File[] kept = dir.listFiles(new DirectoryNotNamedFilter("skip"));
    assertEquals(1, kept.length);
    assertEquals("keep", kept[0].getName());
  }

  @Test
  public void comparatorsOrderByName() {
    final File[] files = {new File("event1"), new File("event3"), new File("event2")};
    Arrays.sort(files, ReverseNameComparator.INSTANCE);
    assertArrayEquals(new File[]{new File("event3"), new File("event2"), new File("event1")}, files);

    // Both names are 35 characters long and differ only in the first character.
    final String session = "0123456789abcdef0123456789abcdef012";
    final String other = "1123456789abcdef0123456789abcdef012";
    // These names differ only after the shared 35 characters, so the comparator treats them as
    // equal.
    assertEquals(0, ByPrefixComparator.INSTANCE.compare(new File(session + "a"), new File(session + "b")));
    // The first characters decide the order, '0' before '1', even though the endings 'z' and 'a'
    // would sort the other way.
    assertTrue(ByPrefixComparator.INSTANCE.compare(new File(session + "z"), new File(other + "a")) < 0);
  }
}
