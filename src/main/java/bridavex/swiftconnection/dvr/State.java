/*
 * Declares State, an empty public class with no members.
 */
package bridavex.swiftconnection.dvr;

public class State {
}
