/*
 * The kinds of player the manager tracks; None is its starting value.
 */
package ga;

public enum PlayerType {
    None, MusicPlayer
}
