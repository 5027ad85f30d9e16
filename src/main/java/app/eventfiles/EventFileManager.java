/*
 * A single constant, shared by code that splits event file names.
 */
package app.eventfiles;

/**
 * Names of event files start with a session id of this many characters.
 */
public final class EventFileManager {
  public static final int PREFIX_LENGTH = 35;
}
