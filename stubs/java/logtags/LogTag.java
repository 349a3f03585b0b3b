/*
 * Stand-in for the crash-reporting logger's tags (see logging.Logger); it replaces the service's
 * tag type with the one tag the app names.
 */
package logtags;

public enum LogTag {
    DEFAULT
}
